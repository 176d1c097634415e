/*
 * Runs the talvonex command through the shared server after a fresh 16-chunk generation, covering
 * the stats output, permission levels and reset.
 */
package dev.talvonex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talvonex.Host;

import java.util.List;

import org.junit.jupiter.api.Test;

class TalvonexCommandTest {
    @Test
    void statsReportsTheStagesAfterGeneration() throws Exception {
        Host.generate("{}");
        // A leading slash gets the same answer as the bare command used in the other tests.
        List<String> stats = Host.run("/talvonex stats", 4);
        assertEquals("Talvonex generation stats:", stats.get(0));
        // The second line is the noise fill stage, with two decimals and the 16 chunks of the 4 x
        // 4 area.
        assertTrue(stats.get(1).matches("  noise fill: \\d+\\.\\d\\d ms/chunk over 16 chunks"), stats.get(1));
        assertTrue(stats.contains("  chunks generated: 16"), stats.toString());
    }

    @Test
    void needsGameMasterPermission() throws Exception {
        Host.generate("{}");
        // Below level 2 the command answers as if it did not exist; level 2 is enough, as the
        // reset test shows.
        assertEquals(List.of("Unknown or incomplete command: talvonex stats"), Host.run("talvonex stats", 0));
        assertEquals(List.of("Unknown or incomplete command: talvonex reset"), Host.run("talvonex reset", 1));
        assertTrue(Host.run("talvonex stats", 4).contains("  chunks generated: 16"));
    }

    @Test
    void resetClearsTheCounters() throws Exception {
        Host.generate("{}");
        assertEquals(List.of("Talvonex stats reset."), Host.run("talvonex reset", 2));
        List<String> stats = Host.run("talvonex stats", 2);
        assertTrue(stats.contains("  noise fill: no chunks yet") && stats.contains("  chunks generated: 0"), stats.toString());
    }
}
