package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** Stand-in for Minecraft's ChunkAccess: a 16-wide chunk's blocks, biomes (per quart), worldgen heightmaps and structure starts. */
public class ChunkAccess {
    public final int x, z;
    public final BlockState[] blocks = new BlockState[16 * 16 * RandomState.HEIGHT];
    @SuppressWarnings("unchecked")
    public final Holder<Biome>[] biomes = new Holder[4 * 4 * (RandomState.HEIGHT >> 2)];
    public final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    public final List<String> structureStarts = new ArrayList<>();

    public ChunkAccess(int x, int z) {
        this.x = x;
        this.z = z;
        Arrays.fill(blocks, BlockState.AIR);
    }

    /** The key a world's chunk map files the chunk at these chunk coordinates under. */
    public static long key(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    /** Any block coordinates: the chunk keeps their low four bits. */
    public BlockState getBlockState(int x, int y, int z) {
        return blocks[index(x, y, z)];
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        blocks[index(x, y, z)] = state;
    }

    private static int index(int x, int y, int z) {
        return y << 8 | (z & 15) << 4 | x & 15;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, Heightmap::new);
    }
}
