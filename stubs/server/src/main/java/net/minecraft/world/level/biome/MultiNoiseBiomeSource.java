package net.minecraft.world.level.biome;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;

/** Stand-in for Minecraft's MultiNoiseBiomeSource: the biome whose climate point lies nearest the sampled climate. */
public class MultiNoiseBiomeSource {
    private final List<Holder<Biome>> biomes = List.of(
            new Holder<>(new Biome("plains", 0.5, 0.3, BlockState.GRASS_BLOCK)),
            new Holder<>(new Biome("forest", 0.4, 0.8, BlockState.GRASS_BLOCK)),
            new Holder<>(new Biome("desert", 0.9, 0.1, BlockState.SAND)));

    /** Quart coordinates, as vanilla's: block coordinates divided by 4. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        DensityFunction.FunctionContext at = new DensityFunction.SinglePointContext(x << 2, y << 2, z << 2);
        double temperature = sampler.temperature().compute(at), humidity = sampler.humidity().compute(at);
        // Matches on temperature and humidity only; Minecraft's climate search also weighs
        // continentalness, erosion, depth and weirdness.
        return biomes.stream().min(Comparator.comparingDouble(biome -> Math.hypot(
                biome.value().temperature() - temperature, biome.value().humidity() - humidity))).orElseThrow();
    }
}
