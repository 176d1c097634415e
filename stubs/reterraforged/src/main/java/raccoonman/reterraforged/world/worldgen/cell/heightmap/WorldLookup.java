package raccoonman.reterraforged.world.worldgen.cell.heightmap;

import raccoonman.reterraforged.world.worldgen.cell.Cell;

/** Stand-in for ReTerraForged's WorldLookup: computes the cell at a block column through its heightmap. */
public class WorldLookup {
    private final Heightmap heightmap;

    public WorldLookup(Heightmap heightmap) {
        this.heightmap = heightmap;
    }

    /** The flag is taken as ReTerraForged's is and changes nothing in the stand-in. */
    public void applyCell(Cell cell, int x, int z, boolean load) {
        heightmap.apply(cell, x, z);
    }

    public Heightmap getHeightmap() {
        return heightmap;
    }
}
