// Stand-in for Minecraft's MinecraftServer: levels by key, players, commands and settings (Minecraft is not served by any registry here).
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /** The player whose client runs this integrated server. */
    public ServerPlayer host;
    public boolean pvp = true;
    private int ticks;

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public boolean m_129799_() { return pvp; }
    /**
     * Always false, so spawn protection never applies, unlike the game's radius check.
     */
    public boolean m_7762_(ServerLevel level, BlockPos pos, Player player) { return false; }
    public int m_129921_() { return ticks; }
    public void tickCount() { ticks++; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> all = new ArrayList<>();
        levels.values().forEach(l -> all.addAll(l.m_6907_()));
        return all;
    }

    /** A player now sharing a level with others: each side starts tracking the other. */
    public void tracking(ServerPlayer player) {
        for (ServerPlayer other : player.m_284548_().m_6907_()) if (other != player) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
        }
    }
}
