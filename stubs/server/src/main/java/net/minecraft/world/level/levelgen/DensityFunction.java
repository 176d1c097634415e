package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's DensityFunction: a value at each block position. */
@FunctionalInterface
public interface DensityFunction {
    double compute(FunctionContext context);

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {}
}
