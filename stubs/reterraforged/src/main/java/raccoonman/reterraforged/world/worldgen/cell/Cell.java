package raccoonman.reterraforged.world.worldgen.cell;

/** Stand-in for ReTerraForged's Cell: the terrain values computed for one point. */
public class Cell {
    /** Terrain height, 0 to 1. */
    public float height;

    public Cell reset() {
        height = 0;
        return this;
    }
}
