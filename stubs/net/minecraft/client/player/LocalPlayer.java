// Stand-in for Minecraft's LocalPlayer (Minecraft is not served by any registry here).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }
}
