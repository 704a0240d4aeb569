// Stand-in for Minecraft's Mth (Minecraft is not served by any registry here).
package net.minecraft.util;

public class Mth {
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static float m_14177_(float degrees) { float f = degrees % 360; if (f >= 180) f -= 360; if (f < -180) f += 360; return f; }
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
    public static float m_14189_(float delta, float start, float end) { return start + delta * m_14177_(end - start); }
}
