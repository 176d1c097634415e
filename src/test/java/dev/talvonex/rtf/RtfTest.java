/*
 * Checks the ReTerraForged cell cache the same way as the other caches, and the mod gate of
 * RequiredModsMixinPlugin.
 */
package dev.talvonex.rtf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talvonex.Host;
import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.RequiredModsMixinPlugin;

import org.junit.jupiter.api.Test;

class RtfTest {
    @Test
    void cellCacheGivesTheSameTerrainAndCountsHits() throws Exception {
        Host.assertCacheKeepsTheWorld("{\"reterraforged\": {\"pointCellCache\": false}}", GenMetrics.RTF_CELL_HITS, GenMetrics.RTF_CELL_MISSES);
    }

    @Test
    void pluginAppliesItsMixinsOnlyWhenEveryRequiredModIsLoaded() {
        // The class is abstract, hence the empty subclass. "absent" is no loaded mod's id, so one
        // missing id turns the feature off even though reterraforged is loaded.
        RequiredModsMixinPlugin plugin = new RequiredModsMixinPlugin("test feature", "reterraforged", "absent") {};
        // onLoad must run first, since it sets the flag that shouldApplyMixin returns.
        plugin.onLoad("dev.talvonex.rtf.mixin");
        assertFalse(plugin.shouldApplyMixin("any.Target", "any.Mixin"));
        plugin = new RequiredModsMixinPlugin("test feature", "reterraforged") {};
        plugin.onLoad("dev.talvonex.rtf.mixin");
        assertTrue(plugin.shouldApplyMixin("any.Target", "any.Mixin"));
    }
}
