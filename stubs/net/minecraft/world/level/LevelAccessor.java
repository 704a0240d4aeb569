// Stand-in for Minecraft's LevelAccessor (Minecraft is not served by any registry here).
package net.minecraft.world.level;

public interface LevelAccessor {
}
