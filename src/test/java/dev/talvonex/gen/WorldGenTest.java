/*
 * Generates the 4 x 4 origin chunks under different configs and compares Host.generate's dump of
 * blocks, biomes and heightmaps, so equal strings mean an unchanged world. Also checks stage
 * timings and that batched heightmaps skip per-block updates.
 */
package dev.talvonex.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talvonex.Host;
import dev.talvonex.core.GenMetrics;

import java.util.List;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.junit.jupiter.api.Test;

class WorldGenTest {
    @Test
    void stagesAreTimedOnlyWithTimings() throws Exception {
        Host.generate("{}");
        List<String> report = GenMetrics.report();
        // The first three report lines are the timed stages, each averaged over the 16 chunks.
        for (String stage : report.subList(0, 3)) assertTrue(stage.matches("[a-z ]+: \\d+\\.\\d\\d ms/chunk over 16 chunks"), stage);

        Host.generate("{\"diagnostics\": {\"timings\": false}}");
        report = GenMetrics.report();
        assertEquals(List.of("noise fill: no chunks yet", "surface: no chunks yet", "decoration: no chunks yet"), report.subList(0, 3));
        // With timings off, chunks are still counted: index 6 of the report is the chunk total.
        assertEquals("chunks generated: 16", report.get(6));
    }

    @Test
    void batchedHeightmapsGiveTheSameWorld() throws Exception {
        assertEquals(Host.generate("{\"noiseFill\": {\"batchedHeightmaps\": false}}"), Host.generate("{}"));
    }

    @Test
    void batchedHeightmapsSkipThePerBlockUpdates() throws Exception {
        // The default config batches heightmaps, so the noise fill makes no per-block update
        // calls.
        assertEquals(0, perBlockUpdates("{}"));
        assertTrue(perBlockUpdates("{\"noiseFill\": {\"batchedHeightmaps\": false}}") > 0);
    }

    @Test
    void climateCacheGivesTheSameBiomesAndCountsHits() throws Exception {
        // "{}" turns the cache back on, so the same origin chunks are generated once uncached and
        // once cached.
        Host.assertCacheKeepsTheWorld("{\"climateCache\": {\"enabled\": false}}", GenMetrics.CLIMATE_HITS, GenMetrics.CLIMATE_MISSES);
    }

    @Test
    void regionCacheGivesTheSameBlocksAndCountsHits() throws Exception {
        Host.assertCacheKeepsTheWorld("{\"regionAccess\": {\"enabled\": false}}", GenMetrics.REGION_HITS, GenMetrics.REGION_MISSES);
    }

    /** Fills one chunk whose heightmaps count the per-block updates they get. */
    private static int perBlockUpdates(String json) throws Exception {
        Host.config(json);
        int[] updates = {0};
        ChunkAccess chunk = new ChunkAccess(5, 5);
        for (Heightmap.Types type : Heightmap.Types.values()) {
            // Replacing every heightmap type means any per-block update is seen; calling super
            // keeps the heightmap itself correct.
            chunk.heightmaps.put(type, new Heightmap(type) {
                @Override
                public boolean update(int x, int y, int z, BlockState state) {
                    updates[0]++;
                    return super.update(x, y, z, state);
                }
            });
        }
        // Calls the noise fill alone on one chunk, so only that stage's updates are counted.
        Host.SERVER.generator.fillFromNoise(new Blender(), Host.SERVER.random, new StructureManager(), chunk);
        return updates[0];
    }
}
