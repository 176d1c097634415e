package dev.talvonex.gen.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;

import java.util.EnumSet;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Times noise fill and surface building in {@link NoiseBasedChunkGenerator}, and optionally batches
 * the worldgen heightmap updates of the noise fill into one pass at its end.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseFillMixin {
    /**
     * Per-thread per-chunk work state, allocated once per worker thread:
     * [0] noise-fill start nanos (0 when no timed pass is active), [1] batched-heightmap flag for this chunk.
     */
    private static final ThreadLocal<long[]> talvonex$fillState = ThreadLocal.withInitial(() -> new long[2]);
    /** Per-thread start nanos for surface building; 0 when no timed pass is active. */
    private static final ThreadLocal<Long> talvonex$surfaceStart = ThreadLocal.withInitial(() -> 0L);

    /**
     * Per-thread state lets several worker threads fill chunks concurrently.
     */
    @Inject(method = "doFill", at = @At("HEAD"))
    private void talvonex$fillStart(final Blender blender, final StructureManager structureManager,
                                    final RandomState random, final ChunkAccess chunk, final int minCellY,
                                    final int cellCountY, final CallbackInfoReturnable<ChunkAccess> cir) {
        GenMetrics.armedNoiseFill = true;
        // One array is reused per thread, so no allocation happens per chunk.
        final long[] state = talvonex$fillState.get();
        // Sample both flags fresh at the start of each fill, then read only the thread-local state for the whole pass.
        // Guard nanoTime on timings; the accumulation at TAIL is gated the same way.
        state[0] = TalvonexConfig.timings() ? System.nanoTime() : 0L;
        // The flag is captured once so the skip and the final rebuild always agree, even if config
        // changes during the fill.
        state[1] = TalvonexConfig.batchedHeightmaps() ? 1L : 0L;
    }

    /** Skips the per-block heightmap updates of the fill when batching is on. */
    @WrapOperation(method = "doFill", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/world/level/levelgen/Heightmap;update(IIILnet/minecraft/world/level/block/state/BlockState;)Z"))
    private boolean talvonex$skipPerBlockHeightmapUpdate(final Heightmap instance, final int x, final int y,
                                                        final int z, final BlockState state, final Operation<Boolean> original) {
        // Returning false reports no change to the caller for every skipped update.
        if (talvonex$fillState.get()[1] != 0L) return false;
        return original.call(instance, x, y, z, state);
    }

    @Inject(method = "doFill", at = @At("TAIL"))
    private void talvonex$fillEnd(final Blender blender, final StructureManager structureManager,
                                  final RandomState random, final ChunkAccess chunk, final int minCellY,
                                  final int cellCountY, final CallbackInfoReturnable<ChunkAccess> cir) {
        final long[] state = talvonex$fillState.get();
        // In the batched path the per-block updates were skipped; bulk-build the two worldgen
        // heightmaps in one pass.
        if (state[1] != 0L) {
            // This runs after the fill has placed every block, so the rebuild sees the final
            // column contents.
            Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
        }
        if (state[0] != 0L) {
            GenMetrics.NOISE_NANOS.add(System.nanoTime() - state[0]);
            GenMetrics.NOISE_COUNT.increment();
        }
        // Counted on every completed fill, independent of timings.
        GenMetrics.CHUNKS_GENERATED.increment();
    }

    /**
     * The full descriptor selects this exact buildSurface overload.
     */
    @Inject(method = "buildSurface(Lnet/minecraft/server/level/WorldGenRegion;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/chunk/ChunkAccess;)V",
        at = @At("HEAD"))
    private void talvonex$surfaceStart(final WorldGenRegion level, final StructureManager structureManager,
                                       final RandomState random, final ChunkAccess chunk, final CallbackInfo ci) {
        GenMetrics.armedSurface = true;
        // Only capture nanoTime when timings are on; the accumulation at RETURN is gated the same way.
        talvonex$surfaceStart.set(TalvonexConfig.timings() ? System.nanoTime() : 0L);
    }

    @Inject(method = "buildSurface(Lnet/minecraft/server/level/WorldGenRegion;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/chunk/ChunkAccess;)V",
        at = @At("RETURN"))
    private void talvonex$surfaceEnd(final WorldGenRegion level, final StructureManager structureManager,
                                     final RandomState random, final ChunkAccess chunk, final CallbackInfo ci) {
        final long start = talvonex$surfaceStart.get();
        if (start != 0L) {
            GenMetrics.SURFACE_NANOS.add(System.nanoTime() - start);
            GenMetrics.SURFACE_COUNT.increment();
        }
    }
}
