/*
 * Traces rollRate: the first call opens the window, and later calls give chunks per minute since
 * the previous call.
 */
package dev.talvonex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GenMetricsTest {
    @Test
    void rollRateOpensAWindowThenGivesChunksPerMinute() {
        GenMetrics.reset();
        assertEquals(-1.0, GenMetrics.rollRate(1_000L));
        GenMetrics.CHUNKS_GENERATED.add(300);
        // 300 chunks over 10,000 ms: 300 × 60,000 / 10,000 = 1,800.
        assertEquals(1_800.0, GenMetrics.rollRate(11_000L), 1e-9);
        // no new chunks, and a zero-length window, give no rate
        assertEquals(-1.0, GenMetrics.rollRate(21_000L));
        GenMetrics.CHUNKS_GENERATED.increment();
        assertEquals(-1.0, GenMetrics.rollRate(21_000L));
    }
}
