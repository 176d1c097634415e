/*
 * Holds process-wide generation counters as static LongAdders: elapsed nanoseconds and chunk
 * counts for three stages, hit and miss pairs for three caches, and a total chunk count, all
 * incremented by hooks elsewhere. report() turns them into readable lines, rollRate() derives
 * chunks per minute from a time and count baseline kept in two AtomicLongs, and reset() zeroes
 * everything including that baseline. The armed flags decide whether a stage or cache is shown as
 * inactive rather than with numbers.
 */
package dev.talvonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

/**
 * Generation-performance counters shared by the stage/cache hooks and the diagnostic command
 * ({@code /talvonex}). All counters are {@link LongAdder}s so worker threads can update them
 * without contention.
 */
public final class GenMetrics {
	private GenMetrics() {}

	// --- noise-fill stage ---
	public static final LongAdder NOISE_NANOS = new LongAdder();
	public static final LongAdder NOISE_COUNT = new LongAdder();

	// --- surface stage ---
	public static final LongAdder SURFACE_NANOS = new LongAdder();
	public static final LongAdder SURFACE_COUNT = new LongAdder();

	// --- decoration stage ---
	public static final LongAdder DECORATE_NANOS = new LongAdder();
	public static final LongAdder DECORATE_COUNT = new LongAdder();

	// --- climate/biome point-sample cache ---
	public static final LongAdder CLIMATE_HITS = new LongAdder();
	public static final LongAdder CLIMATE_MISSES = new LongAdder();

	// --- per-region chunk cache ---
	public static final LongAdder REGION_HITS = new LongAdder();
	public static final LongAdder REGION_MISSES = new LongAdder();

	// --- ReTerraForged cell cache ---
	public static final LongAdder RTF_CELL_HITS = new LongAdder();
	public static final LongAdder RTF_CELL_MISSES = new LongAdder();

	// --- total chunks generated (rate log) ---
	public static final LongAdder CHUNKS_GENERATED = new LongAdder();

	// rate-log baseline
	private static final AtomicLong RATE_WINDOW_START_MS = new AtomicLong(0L);
	/**
	 * One baseline shared by every rollRate caller; a start time of 0 means no window is open yet.
	 */
	private static final AtomicLong RATE_WINDOW_START_COUNT = new AtomicLong(0L);

	/** Set once the corresponding hook is active; unarmed stages and caches are reported as such. */
	public static volatile boolean armedNoiseFill, armedSurface, armedDecorate;
	public static volatile boolean armedClimateCache, armedRegionCache, armedRtfCellCache;

	/** Returns chunks/min since the previous call (or -1 if not enough data). */
	public static double rollRate(long nowMs) {
		// Each call reads the old baseline and installs the current time and count as the next
		// one, so callers that interleave divide one interval between them.
		long startMs = RATE_WINDOW_START_MS.getAndSet(nowMs);
		long startCount = RATE_WINDOW_START_COUNT.getAndSet(CHUNKS_GENERATED.sum());
		if (startMs == 0L) return -1.0;
		long chunks = CHUNKS_GENERATED.sum() - startCount;
		// Example: 300 new chunks over 30,000 ms is 0.5 minutes, giving 600 chunks/min.
		double minutes = (nowMs - startMs) / 60000.0;
		// An idle window also returns -1, so callers test rate > 0 to hide both no data and no
		// activity.
		if (minutes <= 0.0 || chunks == 0L) return -1.0;
		return chunks / minutes;
	}

	public static void reset() {
		NOISE_NANOS.reset(); NOISE_COUNT.reset();
		SURFACE_NANOS.reset(); SURFACE_COUNT.reset();
		DECORATE_NANOS.reset(); DECORATE_COUNT.reset();
		CLIMATE_HITS.reset(); CLIMATE_MISSES.reset();
		REGION_HITS.reset(); REGION_MISSES.reset();
		RTF_CELL_HITS.reset(); RTF_CELL_MISSES.reset();
		CHUNKS_GENERATED.reset();
		// A zero start time makes the next rollRate open a fresh window and return -1.
		RATE_WINDOW_START_MS.set(0L);
		RATE_WINDOW_START_COUNT.set(0L);
	}

	public static List<String> report() {
		List<String> out = new ArrayList<>();
		out.add(stage("noise fill", NOISE_NANOS, NOISE_COUNT, armedNoiseFill));
		out.add(stage("surface", SURFACE_NANOS, SURFACE_COUNT, armedSurface));
		out.add(stage("decoration", DECORATE_NANOS, DECORATE_COUNT, armedDecorate));
		out.add(cache("climate point cache", CLIMATE_HITS, CLIMATE_MISSES, armedClimateCache));
		out.add(cache("region chunk cache", REGION_HITS, REGION_MISSES, armedRegionCache));
		out.add(cache("RTF cell cache", RTF_CELL_HITS, RTF_CELL_MISSES, armedRtfCellCache));
		out.add(String.format("chunks generated: %,d", CHUNKS_GENERATED.sum()));
		return out;
	}

	private static String stage(String name, LongAdder nanos, LongAdder count, boolean armed) {
		long n = count.sum();
		if (!armed) return name + ": hook not armed yet";
		if (n == 0L) return name + ": no chunks yet";
		// Example: 450,000,000 ns over 150 chunks is 450 ms, so 3.00 ms/chunk.
		return String.format("%s: %.2f ms/chunk over %,d chunks", name, nanos.sum() / 1e6 / n, n);
	}

	private static String cache(String name, LongAdder hits, LongAdder misses, boolean armed) {
		long h = hits.sum(), m = misses.sum();
		if (!armed) return name + ": inactive";
		if (h + m == 0L) return name + ": no samples yet";
		// Example: 300 hits and 100 misses give 75.0% hits (300 of 400).
		return String.format("%s: %.1f%% hits (%,d of %,d)", name, 100.0 * h / (h + m), h, h + m);
	}
}
