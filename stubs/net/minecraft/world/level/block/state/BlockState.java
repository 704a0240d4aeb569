// Stand-in for Minecraft's BlockState, one per block here (Minecraft is not served by any registry here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public boolean isAir() { return block.toString().equals("air"); }
}
