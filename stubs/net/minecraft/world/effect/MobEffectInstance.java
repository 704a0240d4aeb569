// Stand-in for Minecraft's MobEffectInstance (Minecraft is not served by any registry here).
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect) {
    public MobEffect m_19544_() { return effect; }
}
