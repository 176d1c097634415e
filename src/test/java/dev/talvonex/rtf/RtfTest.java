package dev.talvonex.rtf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talvonex.Host;
import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.RequiredModsMixinPlugin;

import org.junit.jupiter.api.Test;

class RtfTest {
    @Test
    void cellCacheGivesTheSameTerrainAndCountsHits() throws Exception {
        String uncached = Host.generate("{\"reterraforged\": {\"pointCellCache\": false}}");
        assertEquals(0, GenMetrics.RTF_CELL_HITS.sum() + GenMetrics.RTF_CELL_MISSES.sum());
        assertEquals(uncached, Host.generate("{}"));
        assertTrue(GenMetrics.RTF_CELL_HITS.sum() > 0);
    }

    @Test
    void pluginAppliesItsMixinsOnlyWhenEveryRequiredModIsLoaded() {
        RequiredModsMixinPlugin plugin = new RequiredModsMixinPlugin("test feature", "reterraforged", "absent") {};
        plugin.onLoad("dev.talvonex.rtf.mixin");
        assertFalse(plugin.shouldApplyMixin("any.Target", "any.Mixin"));
        plugin = new RequiredModsMixinPlugin("test feature", "reterraforged") {};
        plugin.onLoad("dev.talvonex.rtf.mixin");
        assertTrue(plugin.shouldApplyMixin("any.Target", "any.Mixin"));
    }
}
