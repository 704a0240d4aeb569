// Stand-in for Minecraft's Attribute (Minecraft is not served by any registry here).
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {
}
