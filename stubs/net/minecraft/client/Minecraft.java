// Stand-in for Minecraft's client: the local player, its level, options, camera entity and render state (Minecraft is not served by any registry here).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    /**
     * This list exists only in the stub; Minecraft keeps its registered key mappings, modded ones
     * included, in Options.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final ResourceManager resources = new ResourceManager();
    private final RenderBuffers buffers = new RenderBuffers();
    private Entity camera;

    public static Minecraft m_91087_() { return INSTANCE; }
    public ResourceManager m_91098_() { return resources; }
    public RenderBuffers m_91269_() { return buffers; }
    public Entity m_91288_() { return camera; }
    public void m_91118_(Entity entity) { camera = entity; }
}
