// Stand-in for Minecraft's OverlayTexture (Minecraft is not served by any registry here).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY = pack(0, 10) = 10 << 16. */
    public static final int f_118083_ = 10 << 16;
}
