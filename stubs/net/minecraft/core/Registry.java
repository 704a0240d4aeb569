// Stand-in for Minecraft's Registry, here only a type for registry keys (Minecraft is not served by any registry here).
package net.minecraft.core;

public interface Registry<T> {
}
