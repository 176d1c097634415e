/*
 * Memoizes climate sampler results per thread in two direct-mapped tables, one for each of the two
 * most recent source/sampler pairs, matched by identity. Callers use find first and, on null,
 * compute the value and pass it to store. Each table index holds one packed coordinate key and its
 * value, and a store overwrites whatever was at that index. Hit and store counts build up in
 * thread-local fields and are added to the shared metrics every 1024 counted operations.
 */
package dev.talvonex.gen;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;

import it.unimi.dsi.fastutil.HashCommon;

import java.util.Arrays;

/**
 * Small thread-local cache for climate sampler results, holding tables for the two most recently
 * used source/sampler pairs. Keying on exact coordinates keeps this a pure deduplication cache: a
 * hit returns an object that was already computed for those inputs.
 */
public final class ClimatePointCache {
    /**
     * One instance per thread, so the fields below need no synchronization.
     */
    private static final ThreadLocal<ClimatePointCache> TL =
        ThreadLocal.withInitial(ClimatePointCache::new);

    private static final int FLUSH_EVERY = 1024;

    private final Slot first = new Slot();
    private final Slot second = new Slot();

    private long stamp;
    private int localHits;
    private int localMisses;
    private int opsSinceFlush;

    /** Returns the cached value for the point, or {@code null} on a miss. */
    public static Object find(Object source, Object sampler, int x, int y, int z) {
        final ClimatePointCache cache = TL.get();
        final Slot slot = cache.slotFor(source, sampler);
        final long key = key(x, y, z);
        final int index = (int) HashCommon.mix(key) & slot.mask;
        final Object value = slot.vals[index];
        // The null check rejects empty entries: a fresh table holds zero keys, and key(0,0,0) is
        // also zero, so a key match alone would be a false hit.
        if (value != null && slot.keys[index] == key) {
            cache.localHits++;
            if (++cache.opsSinceFlush >= FLUSH_EVERY) cache.flush();
            return value;
        }
        // Misses are not counted here; store records them, so a find that is not followed by a
        // store goes untallied.
        return null;
    }

    public static void store(Object source, Object sampler, int x, int y, int z, Object biome) {
        if (biome == null) return;
        final ClimatePointCache cache = TL.get();
        final Slot slot = cache.slotFor(source, sampler);
        final long key = key(x, y, z);
        final int index = (int) HashCommon.mix(key) & slot.mask;
        // A colliding point simply replaces the previous entry at this index.
        slot.keys[index] = key;
        slot.vals[index] = biome;
        cache.localMisses++;
        if (++cache.opsSinceFlush >= FLUSH_EVERY) cache.flush();
    }

    /**
     * Packs y into the top 16 bits, x into the next 24 and z into the low 24; higher bits are
     * dropped, so x values 2^24 apart share a key. Example: x=-1 becomes 0xFFFFFF.
     */
    private static long key(int x, int y, int z) {
        return ((long) (y & 0xFFFF)) << 48
            | ((long) (x & 0xFFFFFF)) << 24
            | (z & 0xFFFFFFL);
    }

    private Slot slotFor(Object source, Object sampler) {
        // The stamp rises on every lookup and gives each slot a recency value for eviction.
        this.stamp++;
        if (first.source == source && first.sampler == sampler) {
            first.lastUse = this.stamp;
            return first;
        }
        if (second.source == source && second.sampler == sampler) {
            second.lastUse = this.stamp;
            return second;
        }
        // Evicts the least recently used slot; on a tie, such as two unused slots both at 0, the
        // first is chosen.
        final Slot evict = first.lastUse <= second.lastUse ? first : second;
        evict.rebind(source, sampler);
        evict.lastUse = this.stamp;
        return evict;
    }

    private void flush() {
        GenMetrics.CLIMATE_HITS.add(localHits);
        GenMetrics.CLIMATE_MISSES.add(localMisses);
        localHits = 0;
        localMisses = 0;
        opsSinceFlush = 0;
    }

    private static final class Slot {
        Object source;
        Object sampler;
        long[] keys = new long[0];
        Object[] vals = new Object[0];
        /**
         * The arrays are empty until the first rebind sizes them.
         */
        int mask = -1;
        long lastUse;

        void rebind(Object newSource, Object newSampler) {
            // The size is read from the config exponent on each rebind, for example exponent 10
            // gives 1024 entries and mask 1023; the arrays are reallocated only when that size
            // changes.
            final int size = 1 << TalvonexConfig.climateCacheSizePow2();
            if (keys.length != size) {
                keys = new long[size];
                vals = new Object[size];
                mask = size - 1;
            } else {
                // A null value marks an empty entry, so stale keys need no clearing.
                Arrays.fill(vals, null);
            }
            source = newSource;
            sampler = newSampler;
        }
    }

    private ClimatePointCache() {}
}
