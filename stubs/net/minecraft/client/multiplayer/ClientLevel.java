// Stand-in for Minecraft's ClientLevel: the client's mirror of a server level (Minecraft is not served by any registry here).
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level server;

    /**
     * Reads blocks straight from the server level; Minecraft's client keeps its own synced copy.
     */
    public ClientLevel(Level server) { super(server.m_46472_(), Double.NaN); this.server = server; }

    public Level server() { return server; }
    @Override public long m_46467_() { return server.m_46467_(); }
    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    @Override public List<AbstractClientPlayer> m_6907_() {
        return entities.stream().filter(e -> e instanceof AbstractClientPlayer).map(e -> (AbstractClientPlayer) e).toList();
    }
}
