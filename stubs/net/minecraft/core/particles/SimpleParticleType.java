// Stand-in for Minecraft's SimpleParticleType (Minecraft is not served by any registry here).
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
}
