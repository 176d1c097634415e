package dev.talvonex.gen.mixin;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;
import dev.talvonex.gen.ClimatePointCache;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Serves biome point queries through the biome source's raw sampler from {@link ClimatePointCache},
 * so a point asked for again (structure placement checks, /locate) is not sampled again.
 */
@Mixin(MultiNoiseBiomeSource.class)
public abstract class ClimatePointCacheMixin {
    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
        at = @At("HEAD"), cancellable = true)
    @SuppressWarnings("unchecked")
    private void talvonex$cachedBiome(final int x, final int y, final int z, final Climate.Sampler sampler,
                                      final CallbackInfoReturnable<Holder<Biome>> cir) {
        // Mark the climate cache as reached even when it is switched off.
        GenMetrics.armedClimateCache = true;
        if (!TalvonexConfig.climateCacheEnabled()) return;
        final Object cached = ClimatePointCache.find(this, sampler, x, y, z);
        // A hit cancels the lookup, so the RETURN hook below only sees computed biomes.
        if (cached != null) cir.setReturnValue((Holder<Biome>) cached);
    }

    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
        at = @At("RETURN"))
    private void talvonex$storeBiome(final int x, final int y, final int z, final Climate.Sampler sampler,
                                     final CallbackInfoReturnable<Holder<Biome>> cir) {
        if (TalvonexConfig.climateCacheEnabled()) ClimatePointCache.store(this, sampler, x, y, z, cir.getReturnValue());
    }
}
