package raccoonman.reterraforged;

import net.fabricmc.api.ModInitializer;
import net.minecraft.world.level.levelgen.RandomState;

import raccoonman.reterraforged.world.worldgen.cell.heightmap.Heightmap;
import raccoonman.reterraforged.world.worldgen.cell.heightmap.WorldLookup;
import raccoonman.reterraforged.world.worldgen.densityfunction.CellSampler;

/** Stand-in for ReTerraForged's entrypoint: installs its world preset, whose terrain height is read through a CellSampler. */
public final class ReTerraForged implements ModInitializer {
    @Override
    public void onInitialize() {
        RandomState.preset = seed -> {
            WorldLookup lookup = new WorldLookup(new Heightmap(seed, 48));
            return new CellSampler(() -> lookup, CellSampler.Field.HEIGHT);
        };
    }
}
