// Stand-in for Minecraft's Block (Minecraft is not served by any registry here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final BlockState state = new BlockState(this);

    public Block(String name) { this.name = name; }

    public BlockState m_49966_() { return state; }
    @Override public String toString() { return name; }
}
