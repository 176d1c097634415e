package dev.talvonex.rtf.mixin;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;
import dev.talvonex.rtf.RtfPointCellCache;

import java.util.function.Supplier;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import raccoonman.reterraforged.world.worldgen.cell.Cell;
import raccoonman.reterraforged.world.worldgen.cell.heightmap.WorldLookup;
import raccoonman.reterraforged.world.worldgen.densityfunction.CellSampler;

/**
 * Serves RTF {@code CellSampler.compute} from a {@code Cell} cached per block column, so that
 * several samplers at the same x/z only run the cheap {@code field.read(cell,...)} on a shared cell.
 *
 * Fallback: if the deferredLookup isn't a {@code WorldLookup}, or anything throws, drop through to
 * RTF's own implementation.
 */
@Mixin(targets = "raccoonman.reterraforged.world.worldgen.densityfunction.CellSampler", remap = false)
public abstract class CellSamplerCacheMixin {

    @Shadow @Final private Supplier<?> deferredLookup;
    @Shadow @Final private CellSampler.Field field;

    /**
     * Runs at HEAD and must stay cancellable, otherwise setReturnValue below cannot replace RTF's
     * result.
     */
    @Inject(method = "compute", at = @At("HEAD"), cancellable = true)
    private void talvonex$cachedCompute(DensityFunction.FunctionContext ctx, CallbackInfoReturnable<Double> cir) {
        // Mark the RTF cell path as reached even when the point cell cache is switched off.
        GenMetrics.armedRtfCellCache = true;
        if (!TalvonexConfig.rtfPointCellCache()) return;

        Object lookupObj;
        try {
            lookupObj = deferredLookup.get();
        } catch (Throwable t) {
            return; // let RTF run its own code
        }
        // The cache lookup needs a WorldLookup; any other lookup type falls through to RTF
        // unchanged.
        if (!(lookupObj instanceof WorldLookup lookup)) return;

        try {
            Cell cell = RtfPointCellCache.get(lookup, ctx.blockX(), ctx.blockZ());
            // Setting the return value cancels RTF's compute, so this becomes the only result; if
            // get or read throws first, nothing is set and RTF computes as usual.
            cir.setReturnValue((double) field.read(cell, lookup.getHeightmap()));
        } catch (Throwable e) {
            // Don't break world-gen on unexpected states; let RTF's own path take over.
        }
    }
}
