package net.minecraft.world.level.block.state;

/** Stand-in for Minecraft's BlockState: the few blocks the stand-in world is made of. */
public enum BlockState {
    AIR, STONE, WATER, GRASS_BLOCK, SAND, OAK_LOG, OAK_LEAVES
}
