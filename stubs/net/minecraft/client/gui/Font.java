// Stand-in for Minecraft's Font: every character is 6 px wide (Minecraft is not served by any registry here).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int m_92852_(Component text) { return width(text.getString()); }
    /** Stub-only. */
    public int width(String text) { return 6 * text.length(); }
}
