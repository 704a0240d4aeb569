// Stand-in for Minecraft's ServerPlayer: game mode, messages printed as the player reads them, teleports (Minecraft is not served by any registry here).
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Messages go to standard output instead of a client, and harming another player depends only on
 * the server's pvp setting, without the team checks the game makes.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) { super(level, name); f_8924_ = server; }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
    @Override public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
    @Override protected boolean immune() { return super.immune() || m_7500_() || m_5833_(); }
    @Override public boolean m_7099_(Player other) { return f_8924_.m_129799_(); }
    @Override public void m_213846_(Component message) { System.out.println("[chat " + name() + "] " + message.getString()); }
    @Override public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) System.out.println("[action bar " + name() + "] " + message.getString()); else m_213846_(message);
    }

    /** Moves the player, between levels when the level changes, and posts Forge's dimension change. */
    public void m_8999_(ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        if (from != to) { from.remove(this); to.m_7967_(this); }
        m_6021_(x, y, z); m_146922_(yaw); m_146926_(pitch); m_5616_(yaw);
        System.out.printf("%s teleported to %s %.1f %.1f %.1f%n", name(), to.m_46472_(), x, y, z);
        if (from != to) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
            f_8924_.tracking(this);
        }
    }
}
