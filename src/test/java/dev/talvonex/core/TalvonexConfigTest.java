/*
 * Covers how TalvonexConfig.load treats the file: written with defaults when absent, read key by
 * key with clamped sizes, and left alone when it does not parse.
 */
package dev.talvonex.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talvonex.Host;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TalvonexConfigTest {
    @Test
    void firstStartWritesTheCommentedDefaults() throws Exception {
        Host.config("{\"climateCache\": {\"enabled\": false}}");
        // The first write turned the cache off, so deleting the file shows that load goes back to
        // defaults instead of keeping the last values.
        Files.delete(Host.CONFIG);
        TalvonexConfig.load();
        String written = Files.readString(Host.CONFIG);
        assertTrue(written.contains("\"_comment.sizePow2\"") && written.contains("\"logGenRate\": false"), written);
        assertTrue(TalvonexConfig.climateCacheEnabled());
    }

    @Test
    void readsTheFileClampingSizesAndFallingBackPerKeyOnWrongTypes() throws Exception {
        Host.config("{\"climateCache\": {\"enabled\": false, \"sizePow2\": 99}, \"noiseFill\": {\"batchedHeightmaps\": \"false\"},"
                + " \"reterraforged\": {\"cellCacheSizePow2\": \"9\"}, \"diagnostics\": {\"logGenRate\": true, \"timings\": false}}");
        assertFalse(TalvonexConfig.climateCacheEnabled());
        // 99 is clamped down to 16, the top of the range.
        assertEquals(16, TalvonexConfig.climateCacheSizePow2());
        // The string "false" is the wrong type, so this key keeps its default true while the rest
        // of the file still applies.
        assertTrue(TalvonexConfig.batchedHeightmaps());
        // The string "9" is not read as a number, so the default 12 is used.
        assertEquals(12, TalvonexConfig.rtfCellCacheSizePow2());
        assertTrue(TalvonexConfig.logGenRate());
        assertFalse(TalvonexConfig.timings());
        assertTrue(TalvonexConfig.regionCacheEnabled());
        Host.config("{\"reterraforged\": {\"cellCacheSizePow2\": 1}}");
        // 1 is clamped up to 8, the bottom of the range.
        assertEquals(8, TalvonexConfig.rtfCellCacheSizePow2());
    }

    @Test
    void brokenFileKeepsTheDefaultsAndIsLeftUntouched() throws Exception {
        Host.config("{\"climateCache\": {\"enabled\": false}}");
        byte[] broken = "{\"climateCache\": {\"enabled\": false".getBytes();
        Files.write(Host.CONFIG, broken);
        TalvonexConfig.load();
        // The earlier false is gone: a broken file resets the values to defaults.
        assertTrue(TalvonexConfig.climateCacheEnabled());
        assertArrayEquals(broken, Files.readAllBytes(Host.CONFIG));
    }
}
