package net.minecraft.world.level;

/** Stand-in for Minecraft's StructureManager, which generation hands through its stages (the stand-in world has no structures to keep). */
public class StructureManager {}
