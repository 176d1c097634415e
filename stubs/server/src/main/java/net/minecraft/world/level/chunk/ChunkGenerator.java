package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

/** Stand-in for Minecraft's ChunkGenerator: the structure-start, biome and feature stages. */
public abstract class ChunkGenerator {
    /** Structure kinds and the biome each one's placement check asks for at a chunk's start point. */
    private static final Map<String, String> STRUCTURES = Map.of("village", "plains", "desert_pyramid", "desert", "woodland_mansion", "forest");

    protected final MultiNoiseBiomeSource biomeSource;

    protected ChunkGenerator(MultiNoiseBiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public void createStructures(RandomState random, ChunkAccess chunk) {
        STRUCTURES.forEach((structure, biome) -> {
            // A structure starts wherever the biome matches, with none of the spacing, separation
            // or random chance that Minecraft's structure placement applies.
            if (biomeSource.getNoiseBiome(chunk.x << 2, RandomState.SEA_LEVEL >> 2, chunk.z << 2, random.sampler()).value().name().equals(biome)) {
                chunk.structureStarts.add(structure);
            }
        });
    }

    public void createBiomes(RandomState random, ChunkAccess chunk) {
        for (int i = 0; i < chunk.biomes.length; i++) {
            chunk.biomes[i] = biomeSource.getNoiseBiome((chunk.x << 2) + (i & 3), i >> 4, (chunk.z << 2) + (i >> 2 & 3), random.sampler());
        }
    }

    /** Grows a small tree on one grassy column in about sixteen, finding the ground through the level. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // Trees go on grass whatever the biome, where Minecraft places each biome's own feature
        // list.
        for (int column = 0; column < 256; column++) {
            int x = chunk.x << 4 | column & 15, z = chunk.z << 4 | column >> 4, y = RandomState.HEIGHT - 1;
            while (y > 0 && level.getBlockState(x, y, z) == BlockState.AIR) y--;
            if (level.getBlockState(x, y, z) != BlockState.GRASS_BLOCK || RandomState.hash(level.getSeed(), x, z) >= 0.0625) continue;
            for (int dy = 1; dy <= 4; dy++) level.setBlock(x, y + dy, z, BlockState.OAK_LOG);
            for (int leaf = 0; leaf < 9; leaf++) {
                if (leaf != 4) level.setBlock(x + leaf % 3 - 1, y + 4, z + leaf / 3 - 1, BlockState.OAK_LEAVES);
            }
            level.setBlock(x, y + 5, z, BlockState.OAK_LEAVES);
        }
    }
}
