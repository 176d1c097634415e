package net.minecraft.world.level.levelgen;

import java.util.function.LongFunction;

import net.minecraft.world.level.biome.Climate;

/** Stand-in for Minecraft's RandomState: a world's seeded noise, terrain density and climate sampler. */
public final class RandomState {
    /** The stand-in world spans blocks 0 to 63 in height. */
    public static final int HEIGHT = 64, SEA_LEVEL = 24;

    /** The terrain height, in blocks, for a seed; a world preset (as ReTerraForged's) replaces it. */
    public static LongFunction<DensityFunction> preset = seed -> at -> 8 + 48 * noise(seed, at.blockX(), at.blockZ(), 64);

    public final long seed;
    private final DensityFunction height;
    private final Climate.Sampler sampler;

    public RandomState(long seed) {
        this.seed = seed;
        this.height = preset.apply(seed);
        this.sampler = new Climate.Sampler(at -> noise(seed + 1, at.blockX(), at.blockZ(), 256),
                at -> noise(seed + 2, at.blockX(), at.blockZ(), 256));
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    /** Positive inside the terrain, zero or less above it. */
    public double density(int x, int y, int z) {
        return height.compute(new DensityFunction.SinglePointContext(x, y, z)) - y;
    }

    /** Value noise in [0, 1): seeded values on a grid of the given spacing, blended linearly between the four around a point. */
    public static double noise(long seed, int x, int z, int spacing) {
        int gx = Math.floorDiv(x, spacing), gz = Math.floorDiv(z, spacing);
        double fx = (x - gx * spacing) / (double) spacing, fz = (z - gz * spacing) / (double) spacing;
        double north = lerp(fx, hash(seed, gx, gz), hash(seed, gx + 1, gz));
        double south = lerp(fx, hash(seed, gx, gz + 1), hash(seed, gx + 1, gz + 1));
        return lerp(fz, north, south);
    }

    /** A seeded value in [0, 1) for a grid point. */
    public static double hash(long seed, int x, int z) {
        long h = seed + x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ h >>> 33) * 0xFF51AFD7ED558CCDL;
        h = (h ^ h >>> 33) * 0xC4CEB9FE1A85EC53L;
        return ((h ^ h >>> 33) >>> 11) * 0x1.0p-53;
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
