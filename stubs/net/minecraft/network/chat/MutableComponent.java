// Stand-in for Minecraft's MutableComponent: a literal or translatable text (Minecraft is not served by any registry here).
package net.minecraft.network.chat;

import java.util.Arrays;
import net.minecraft.locale.Language;

/**
 * Fills arguments with String.format, so specifiers like %d work here; the game's translations
 * accept only %s forms.
 */
public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    MutableComponent(String text, Object[] args, boolean translatable) { this.text = text; this.args = args; this.translatable = translatable; }

    public String key() { return text; }
    public Object[] args() { return args; }

    @Override public String getString() {
        if (!translatable) return text;
        Object[] filled = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try { return String.format(Language.get(text), filled); } catch (java.util.IllegalFormatException e) { return text; }
    }

    @Override public String toString() { return getString(); }
}
