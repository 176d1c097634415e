package net.minecraft.world.level.levelgen.blending;

/** Stand-in for Minecraft's Blender, which the noise fill is handed (the stand-in world has no old chunks to blend with). */
public class Blender {}
