package dev.talvonex.rtf;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;

import it.unimi.dsi.fastutil.HashCommon;

import java.util.Arrays;

import raccoonman.reterraforged.world.worldgen.cell.Cell;
import raccoonman.reterraforged.world.worldgen.cell.heightmap.WorldLookup;

/**
 * Thread-local memo for the {@code Cell} computed by RTF's {@code WorldLookup.applyCell}, keyed on the
 * block position rounded down to a multiple of 4 on both axes. Cell instances are pooled per table entry:
 * a miss resets the entry's Cell and repopulates it. Hit-rate telemetry is accumulated thread-locally and
 * flushed every {@code FLUSH_EVERY} lookups.
 */
public final class RtfPointCellCache {
    private static final ThreadLocal<RtfPointCellCache> TL =
        ThreadLocal.withInitial(RtfPointCellCache::new);
    private static final int FLUSH_EVERY = 1024;

    private WorldLookup boundLookup;
    private long[] keys;
    private Cell[] cells;
    private int mask;

    private int localHits;
    private int localMisses;
    private int opsSinceFlush;

    /** Returns this thread's {@code Cell} for the point {@code (blockX & ~3, blockZ & ~3)}, computing it via
     *  {@code lookup.applyCell} on a miss. */
    public static Cell get(final WorldLookup lookup, final int blockX, final int blockZ) {
        return TL.get().lookup(lookup, blockX, blockZ);
    }

    private Cell lookup(final WorldLookup lookup, final int blockX, final int blockZ) {
        // Lookups are compared by identity; a new lookup clears the table.
        if (this.boundLookup != lookup) rebind(lookup);
        // Rounds down toward negative infinity: 5 becomes 4 and -1 becomes -4.
        final int qx = blockX & ~3, qz = blockZ & ~3;
        // qx fills the high 32 bits. Masking qz stops sign extension from overwriting them, so
        // every (qx, qz) pair gets its own key.
        final long key = ((long) qx << 32) | (qz & 0xFFFFFFFFL);
        final int index = (int) HashCommon.mix(key) & this.mask;

        Cell hit = this.cells[index];
        // A null Cell marks an empty entry, since keys are left stale after a rebind.
        if (hit == null || this.keys[index] != key) {
            Cell cell = hit;
            // The Cell is reused in place by later misses at this index. A returned Cell is only
            // valid until the next get on this thread.
            if (cell == null) { cell = new Cell(); this.cells[index] = cell; }
            lookup.applyCell(cell.reset(), qx, qz, true);
            this.keys[index] = key;
            this.localMisses++;
        } else {
            this.localHits++;
        }
        if (++this.opsSinceFlush >= FLUSH_EVERY) flush();
        return this.cells[index];
    }

    private void rebind(final WorldLookup lookup) {
        final int size = 1 << TalvonexConfig.rtfCellCacheSizePow2();
        // keys is null before the first lookup on a thread.
        if (this.keys == null || this.keys.length != size) {
            this.keys = new long[size];
            this.cells = new Cell[size];
            this.mask = size - 1;
        } else {
            // Pooled table reused for a new lookup: clear the Cell instances so stale entries from the
            // previous lookup cannot be returned as hits.
            Arrays.fill(this.cells, null);
        }
        this.boundLookup = lookup;
    }

    private void flush() {
        GenMetrics.RTF_CELL_HITS.add(this.localHits);
        GenMetrics.RTF_CELL_MISSES.add(this.localMisses);
        this.localHits = 0;
        this.localMisses = 0;
        this.opsSinceFlush = 0;
    }

    private RtfPointCellCache() {}
}
