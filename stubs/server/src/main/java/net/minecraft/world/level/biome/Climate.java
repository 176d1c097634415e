package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;

/** Stand-in for Minecraft's Climate: the noise a biome source samples at a point. */
public final class Climate {
    private Climate() {}

    public record Sampler(DensityFunction temperature, DensityFunction humidity) {}
}
