// Stand-in for Minecraft's AbstractClientPlayer, also the client's view of other players (Minecraft is not served by any registry here).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    /**
     * Always false here; the game checks the player's game mode.
     */
    @Override public boolean m_7500_() { return false; }
}
