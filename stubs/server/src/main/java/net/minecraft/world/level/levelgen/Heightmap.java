package net.minecraft.world.level.levelgen;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Stand-in for Minecraft's Heightmap: per column, one above the highest block its type counts. */
public class Heightmap {
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(Types type) {
        this.type = type;
    }

    /** Takes in a block placed at the position; true when the column's height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int column = (z & 15) << 4 | x & 15;
        if (!type.counts(state) || y < heights[column]) return false;
        heights[column] = y + 1;
        return true;
    }

    public int getFirstAvailable(int x, int z) {
        return heights[(z & 15) << 4 | x & 15];
    }

    /** Sets the chunk's heightmaps of the given types from its blocks, scanning each column down. */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        for (Types type : types) {
            Heightmap heightmap = chunk.getOrCreateHeightmapUnprimed(type);
            for (int column = 0; column < 256; column++) {
                int y = RandomState.HEIGHT - 1;
                while (y >= 0 && !type.counts(chunk.getBlockState(column & 15, y, column >> 4))) y--;
                heightmap.heights[column] = y + 1;
            }
        }
    }

    public enum Types {
        WORLD_SURFACE_WG, OCEAN_FLOOR_WG;

        /** The surface counts every block but air; the ocean floor leaves water out too. */
        boolean counts(BlockState state) {
            return state != BlockState.AIR && (this == WORLD_SURFACE_WG || state != BlockState.WATER);
        }
    }
}
