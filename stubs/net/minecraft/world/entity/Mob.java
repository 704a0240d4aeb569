// Stand-in for Minecraft's Mob (Minecraft is not served by any registry here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi, persistent;

    public Mob(Level level) { super(level); }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21530_() { persistent = true; }
}
