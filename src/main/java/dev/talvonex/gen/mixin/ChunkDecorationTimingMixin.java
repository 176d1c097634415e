package dev.talvonex.gen.mixin;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the decoration stage as reached and, when timings are enabled, times chunk feature
 * decoration.
 */
@Mixin(ChunkGenerator.class)
public abstract class ChunkDecorationTimingMixin {
    /** Per-thread start nanos for chunk feature decoration; 0 when no timed pass is active. */
    private static final ThreadLocal<Long> talvonex$decorateStart = ThreadLocal.withInitial(() -> 0L);

    @Inject(method = "applyBiomeDecoration", at = @At("HEAD"))
    private void talvonex$decorateStart(final WorldGenLevel level, final ChunkAccess chunk,
                                        final StructureManager structureManager, final CallbackInfo ci) {
        // The stage is armed on every call, whether or not timings are enabled.
        GenMetrics.armedDecorate = true;
        // Only capture nanoTime when timings are on; the accumulation at RETURN is gated the same way.
        talvonex$decorateStart.set(TalvonexConfig.timings() ? System.nanoTime() : 0L);
    }

    /**
     * RETURN covers only normal exits. If decoration throws, nothing is recorded, and the stale
     * start is overwritten by the next HEAD.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("RETURN"))
    private void talvonex$decorateEnd(final WorldGenLevel level, final ChunkAccess chunk,
                                      final StructureManager structureManager, final CallbackInfo ci) {
        final long start = talvonex$decorateStart.get();
        // Gating on the captured start means toggling timings mid-pass cannot record a bogus
        // duration.
        if (start != 0L) {
            GenMetrics.DECORATE_NANOS.add(System.nanoTime() - start);
            GenMetrics.DECORATE_COUNT.increment();
        }
    }
}
