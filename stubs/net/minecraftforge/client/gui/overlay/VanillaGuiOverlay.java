// Stand-in for Forge's VanillaGuiOverlay (Forge is not served by any registry here).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String id) { overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", id)); }

    public ResourceLocation id() { return overlay.id(); }
    public NamedGuiOverlay type() { return overlay; }
}
