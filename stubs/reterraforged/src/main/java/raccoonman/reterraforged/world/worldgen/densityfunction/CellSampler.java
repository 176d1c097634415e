/*
 * Each call computes a new Cell at the block column and returns its height scaled by the
 * heightmap's terrain height.
 */
package raccoonman.reterraforged.world.worldgen.densityfunction;

import java.util.function.Supplier;

import net.minecraft.world.level.levelgen.DensityFunction;

import raccoonman.reterraforged.world.worldgen.cell.Cell;
import raccoonman.reterraforged.world.worldgen.cell.heightmap.Heightmap;
import raccoonman.reterraforged.world.worldgen.cell.heightmap.WorldLookup;

/** Stand-in for ReTerraForged's CellSampler: a density function reading one field of the cell computed at the position. */
public class CellSampler implements DensityFunction {
    private final Supplier<?> deferredLookup;
    private final CellSampler.Field field;

    public CellSampler(Supplier<?> deferredLookup, CellSampler.Field field) {
        this.deferredLookup = deferredLookup;
        this.field = field;
    }

    @Override
    public double compute(FunctionContext context) {
        WorldLookup lookup = (WorldLookup) deferredLookup.get();
        Cell cell = new Cell();
        lookup.applyCell(cell, context.blockX(), context.blockZ(), false);
        return field.read(cell, lookup.getHeightmap());
    }

    public enum Field {
        /** The terrain height in blocks. */
        HEIGHT;

        public float read(Cell cell, Heightmap heightmap) {
            return cell.height * heightmap.terrainHeight;
        }
    }
}
