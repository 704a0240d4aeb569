// Stand-in for Minecraft's KeyMapping: held state and queued clicks (Minecraft is not served by any registry here).
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int key, String category) { this.name = name; this.key = key; }

    public String getName() { return name; }
    public boolean m_90857_() { return down; }
    /**
     * Minecraft's setDown only stores the held state; here a press from up also queues one click.
     */
    public void setDown(boolean down) { if (down && !this.down) clicks++; this.down = down; }
    public void click() { clicks++; }
    public boolean m_90859_() { if (clicks == 0) return false; clicks--; return true; }
    public boolean m_90832_(int keysym, int scancode) { return keysym == key; }
    public int key() { return key; }
    public Component m_90863_() { return Component.m_237113_(key == 32 ? "Space" : key > 32 && key < 97 ? String.valueOf((char) key) : "Key " + key); }
}
