// Stand-in for Minecraft's Language: the English texts of the loaded lang files (Minecraft is not served by any registry here).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    public static void add(Map<String, String> texts) { TEXTS.putAll(texts); }
    public static String get(String key) { return TEXTS.getOrDefault(key, key); }
}
