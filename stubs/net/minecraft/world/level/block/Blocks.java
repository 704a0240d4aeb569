// Stand-in for Minecraft's Blocks (Minecraft is not served by any registry here).
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block("air"), f_50080_ = new Block("obsidian"), f_50375_ = new Block("barrier"),
        f_50470_ = new Block("smooth_stone"), f_50504_ = new Block("red_concrete"), f_50545_ = new Block("light_blue_concrete"),
        f_50752_ = new Block("bedrock");
}
