// Stand-in for Minecraft's NBT Tag (Minecraft is not served by any registry here).
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();
}
