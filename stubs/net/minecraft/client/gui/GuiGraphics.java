// Stand-in for Minecraft's GuiGraphics; it records each draw call as a line of text (Minecraft is not served by any registry here).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    /** Stub-only constructor: width and height are the scaled GUI size. */
    public GuiGraphics(Font font, int width, int height) { this.width = width; this.height = height; }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return width; }
    public int m_280206_() { return height; }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { drawn.add(String.format("fill %d,%d %d,%d #%08X", x1, y1, x2, y2, argb)); }

    public int m_280430_(Font font, Component text, int x, int y, int color) { return m_280488_(font, text.getString(), x, y, color); }
    public int m_280488_(Font font, String text, int x, int y, int color) {
        // The colour argument goes unrecorded here, though Minecraft draws the text in it.
        drawn.add("text \"" + text + "\" " + x + "," + y);
        return x + font.width(text);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280137_(font, text.getString(), x, y, color); }
    public void m_280137_(Font font, String text, int x, int y, int color) { drawn.add("text \"" + text + "\" centred " + x + "," + y); }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        RenderType.texture(texture);
        drawn.add("blit " + texture + " " + x + "," + y + " " + w + "x" + h);
    }

    /** Stub-only: every call so far, in order. */
    public List<String> drawn() { return new ArrayList<>(drawn); }
}
