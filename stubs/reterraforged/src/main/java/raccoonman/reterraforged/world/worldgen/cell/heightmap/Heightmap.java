package raccoonman.reterraforged.world.worldgen.cell.heightmap;

import net.minecraft.world.level.levelgen.RandomState;

import raccoonman.reterraforged.world.worldgen.cell.Cell;

/** Stand-in for ReTerraForged's Heightmap: its seeded terrain noise and the height in blocks that a cell's 0 to 1 spans. */
public class Heightmap {
    public final int terrainHeight;
    private final long seed;

    public Heightmap(long seed, int terrainHeight) {
        this.seed = seed;
        this.terrainHeight = terrainHeight;
    }

    void apply(Cell cell, int x, int z) {
        cell.height = (float) (0.7 * RandomState.noise(seed, x, z, 128) + 0.3 * RandomState.noise(seed + 1, x, z, 32));
    }
}
