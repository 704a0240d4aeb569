// Stand-in for Minecraft's SoundSource (Minecraft is not served by any registry here).
package net.minecraft.sounds;

public enum SoundSource { PLAYERS }
