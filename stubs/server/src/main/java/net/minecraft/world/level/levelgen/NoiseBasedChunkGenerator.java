package net.minecraft.world.level.levelgen;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Stand-in for Minecraft's NoiseBasedChunkGenerator: the noise-fill and surface stages. */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** Cells are 4 blocks wide and 8 high, as in the overworld. */
    private static final int CELL_HEIGHT = 8;

    public NoiseBasedChunkGenerator(MultiNoiseBiomeSource biomeSource) {
        super(biomeSource);
    }

    public ChunkAccess fillFromNoise(Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk) {
        return doFill(blender, structureManager, random, chunk, 0, RandomState.HEIGHT / CELL_HEIGHT);
    }

    /** Samples the density once per cell, fills the cell with stone, water or air, and updates both worldgen heightmaps per placed block. */
    private ChunkAccess doFill(Blender blender, StructureManager structureManager, RandomState random, ChunkAccess chunk, int minCellY, int cellCountY) {
        Heightmap oceanFloor = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap worldSurface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);
        for (int cell = 0; cell < 16 * cellCountY; cell++) {
            int cellX = (cell & 3) << 2, cellZ = (cell >> 2 & 3) << 2, cellY = (minCellY + (cell >> 4)) * CELL_HEIGHT;
            boolean solid = random.density(chunk.x << 4 | cellX, cellY, chunk.z << 4 | cellZ) > 0;
            for (int block = 0; block < 16 * CELL_HEIGHT; block++) {
                int x = cellX + (block & 3), y = cellY + (block >> 4), z = cellZ + (block >> 2 & 3);
                BlockState state = solid ? BlockState.STONE : y < RandomState.SEA_LEVEL ? BlockState.WATER : BlockState.AIR;
                if (state == BlockState.AIR) continue;
                chunk.setBlockState(x, y, z, state);
                oceanFloor.update(x, y, z, state);
                worldSurface.update(x, y, z, state);
            }
        }
        return chunk;
    }

    /** Covers each dry column's top stone with its biome's surface block, found through the surface heightmap. */
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
        Heightmap surface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);
        for (int column = 0; column < 256; column++) {
            int x = column & 15, z = column >> 4, y = surface.getFirstAvailable(x, z) - 1;
            if (y < RandomState.SEA_LEVEL || chunk.getBlockState(x, y, z) != BlockState.STONE) continue;
            chunk.setBlockState(x, y, z, chunk.biomes[(y >> 2) << 4 | (z >> 2) << 2 | x >> 2].value().surface());
        }
    }
}
