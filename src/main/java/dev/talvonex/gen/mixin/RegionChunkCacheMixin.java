package dev.talvonex.gen.mixin;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the chunk last returned by {@code WorldGenRegion.getChunk(int, int)} on the region, so the
 * block-by-block accesses of feature placement resolve it once. Regions are used by one thread.
 */
@Mixin(WorldGenRegion.class)
public abstract class RegionChunkCacheMixin {
    /** The one slot: the last chunk returned and its chunk coordinates; null while empty. */
    @Unique private ChunkAccess talvonex$lastChunk;
    @Unique private int talvonex$lastX, talvonex$lastZ;

    @Inject(method = "getChunk(II)Lnet/minecraft/world/level/chunk/ChunkAccess;", at = @At("HEAD"), cancellable = true)
    private void talvonex$cachedChunk(final int x, final int z, final CallbackInfoReturnable<ChunkAccess> cir) {
        // Mark the region cache as reached even when it is switched off.
        GenMetrics.armedRegionCache = true;
        if (!TalvonexConfig.regionCacheEnabled()) return;
        if (talvonex$lastChunk != null && talvonex$lastX == x && talvonex$lastZ == z) {
            GenMetrics.REGION_HITS.increment();
            cir.setReturnValue(talvonex$lastChunk);
        }
    }

    /** A hit returns at HEAD, so only resolved chunks reach here; each one is a miss that refills the slot. */
    @Inject(method = "getChunk(II)Lnet/minecraft/world/level/chunk/ChunkAccess;", at = @At("RETURN"))
    private void talvonex$rememberChunk(final int x, final int z, final CallbackInfoReturnable<ChunkAccess> cir) {
        if (!TalvonexConfig.regionCacheEnabled()) return;
        talvonex$lastChunk = cir.getReturnValue();
        talvonex$lastX = x;
        talvonex$lastZ = z;
        GenMetrics.REGION_MISSES.increment();
    }
}
