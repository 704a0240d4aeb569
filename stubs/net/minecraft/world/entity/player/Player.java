// Stand-in for Minecraft's Player (Minecraft is not served by any registry here).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final String name;

    protected Player(Level level, String name) { super(level); this.name = name; }

    @Override public String name() { return name; }
    public Abilities m_150110_() { return abilities; }
    public void m_6885_() { }
    public abstract boolean m_7500_();
    public void m_5661_(Component message, boolean actionBar) { }
    /** A dead player stays until it respawns. */
    @Override protected void dropAll() { }

    /** Players may harm each other where the server allows PvP. */
    public boolean m_7099_(Player other) { return true; }
}
