// Stand-in for Minecraft's ParticleTypes (Minecraft is not served by any registry here).
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("smoke"), f_123796_ = new SimpleParticleType("cloud"),
        f_123797_ = new SimpleParticleType("crit"), f_123810_ = new SimpleParticleType("end_rod"),
        f_123812_ = new SimpleParticleType("explosion_emitter"), f_175830_ = new SimpleParticleType("electric_spark");
}
