package net.minecraft.world.level.biome;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Biome: its climate point and the block its surface is covered with. */
public record Biome(String name, double temperature, double humidity, BlockState surface) {}
