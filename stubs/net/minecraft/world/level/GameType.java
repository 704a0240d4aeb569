// Stand-in for Minecraft's GameType (Minecraft is not served by any registry here).
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
