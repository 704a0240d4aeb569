// Stand-in for Minecraft's SoundEvent (Minecraft is not served by any registry here).
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
