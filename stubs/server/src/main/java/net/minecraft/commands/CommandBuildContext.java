package net.minecraft.commands;

/** Stand-in for Minecraft's CommandBuildContext: the registries commands are built against (none here). */
public interface CommandBuildContext {}
