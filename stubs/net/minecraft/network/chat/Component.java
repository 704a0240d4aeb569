// Stand-in for Minecraft's Component (Minecraft is not served by any registry here).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, args, true); }
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, new Object[0], false); }

    /** The text as a player reads it: translated, with its arguments filled in. */
    String getString();
}
