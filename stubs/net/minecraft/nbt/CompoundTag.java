// Stand-in for Minecraft's CompoundTag: typed values by key (Minecraft is not served by any registry here).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps keys in insertion order and has no binary or string form, unlike the game's compound tag,
 * which can be written to and read back from NBT data.
 */
public class CompoundTag implements Tag {
    /** A single non-compound value; numbers, strings and booleans (as bytes) are immutable. */
    private record Value(Object value) implements Tag {
        public Tag m_6426_() { return this; }
    }

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private Object value(String key) { return tags.get(key) instanceof Value v ? v.value() : null; }
    private Number number(String key) { return value(key) instanceof Number n ? n : 0; }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    public void m_128347_(String key, double v) { tags.put(key, new Value(v)); }
    public void m_128350_(String key, float v) { tags.put(key, new Value(v)); }
    public void m_128356_(String key, long v) { tags.put(key, new Value(v)); }
    public void m_128359_(String key, String v) { tags.put(key, new Value(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, new Value((byte) (v ? 1 : 0))); }
    public void m_128405_(String key, int v) { tags.put(key, new Value(v)); }
    public Tag m_128423_(String key) { return tags.get(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public String m_128461_(String key) { return value(key) instanceof String s ? s : ""; }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public void m_128473_(String key) { tags.remove(key); }

    /** The stored compound, or a new empty one that is not stored. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }
}
