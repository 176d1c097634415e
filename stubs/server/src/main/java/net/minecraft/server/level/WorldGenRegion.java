package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.RandomState;

/** Stand-in for Minecraft's WorldGenRegion: block access for a generation stage, each access resolving its chunk from the world. */
public class WorldGenRegion implements WorldGenLevel {
    private final Map<Long, ChunkAccess> chunks;
    private final long seed;

    public WorldGenRegion(Map<Long, ChunkAccess> chunks, long seed) {
        this.chunks = chunks;
        this.seed = seed;
    }

    /** The chunk at chunk coordinates, or null where the world has none yet. */
    public ChunkAccess getChunk(int x, int z) {
        return chunks.get(ChunkAccess.key(x, z));
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public BlockState getBlockState(int x, int y, int z) {
        ChunkAccess chunk = chunkAt(x, y, z);
        return chunk == null ? BlockState.AIR : chunk.getBlockState(x, y, z);
    }

    @Override
    public boolean setBlock(int x, int y, int z, BlockState state) {
        ChunkAccess chunk = chunkAt(x, y, z);
        if (chunk != null) chunk.setBlockState(x, y, z, state);
        return chunk != null;
    }

    /** The chunk holding the block, or null above or below the world or where the world has no chunk. */
    private ChunkAccess chunkAt(int x, int y, int z) {
        return y < 0 || y >= RandomState.HEIGHT ? null : getChunk(x >> 4, z >> 4);
    }
}
