// Stand-in for Minecraft's CommandSourceStack (Minecraft is not served by any registry here).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only a server, an optional player and a permission level; the game's source also carries a
 * position, a level and a name.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission) { this.server = server; this.player = player; this.permission = permission; }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }
    public boolean m_6761_(int level) { return permission >= level; }
}
