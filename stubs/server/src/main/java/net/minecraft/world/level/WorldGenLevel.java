package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's WorldGenLevel: the blocks that features read and place, by world coordinates. */
public interface WorldGenLevel {
    long getSeed();

    BlockState getBlockState(int x, int y, int z);

    boolean setBlock(int x, int y, int z, BlockState state);
}
