/*
 * Checks the shared server's startup (the log line, the config file and the stats command) and the
 * tick hook that logs the chunk rate.
 */
package dev.talvonex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TalvonexTest {
    @Test
    void loadsConfigCommandAndTickHook() {
        assertTrue(Host.STARTUP_LOG.contains("[Talvonex] loaded."), Host.STARTUP_LOG);
        assertTrue(Files.exists(Host.CONFIG));
        assertTrue(Host.run("talvonex stats", 4).contains("Talvonex generation stats:"));
    }

    @Test
    void logsTheGenerationRateEvery200TicksOnlyWhenEnabled() throws Exception {
        Host.generate("{\"diagnostics\": {\"logGenRate\": true}}");
        // the first 200-tick mark only opens the rate window
        assertFalse(Host.log(() -> ticks(200)).contains("generating"));
        // Regenerating the same 16 chunks gives the second 200-tick window new chunks to report.
        Host.SERVER.chunks.clear();
        Host.run("forceload add 0 0 63 63", 4);
        String log = Host.log(() -> ticks(200));
        // 32 is the 16 chunks of generate plus these 16, since generate cleared the counters.
        assertTrue(log.matches("(?s).*\\[Talvonex] generating \\d+ chunks/min \\(32 total this session\\).*"), log);

        Host.generate("{\"diagnostics\": {\"logGenRate\": false}}");
        // 400 ticks pass two 200-tick marks, which is enough to log if the switch were ignored.
        assertFalse(Host.log(() -> ticks(400)).contains("generating"));
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) Host.SERVER.tickServer();
    }
}
