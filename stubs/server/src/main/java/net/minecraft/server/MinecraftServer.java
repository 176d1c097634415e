package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Minecraft 1.20.1 dedicated server: calls the mods' main entrypoints, fires the
 * command and tick callbacks, runs console lines as commands 20 ticks a second, and generates the
 * chunks that {@code forceload add} names through the generation stages in vanilla's order.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final Map<Long, ChunkAccess> chunks = new HashMap<>();
    public final NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(new MultiNoiseBiomeSource());
    public final RandomState random;
    private final StructureManager structureManager = new StructureManager();
    private volatile boolean running = true;

    public MinecraftServer(long seed) {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        CommandRegistrationCallback.EVENT.listeners().forEach(callback ->
                callback.register(dispatcher, new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED));
        random = new RandomState(seed);
    }

    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = new MinecraftServer(new Random().nextLong());
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(console::add));
        reader.setDaemon(true);
        reader.start();
        CommandSourceStack source = new CommandSourceStack(4, LOGGER::info);
        LOGGER.info("Done! Type forceload add <x1> <z1> [<x2> <z2>], talvonex stats, talvonex reset or stop");
        while (server.running) {
            long tickEnd = System.currentTimeMillis() + 50;
            for (String line; (line = console.poll()) != null; ) server.runCommand(line, source);
            server.tickServer();
            Thread.sleep(Math.max(0, tickEnd - System.currentTimeMillis()));
        }
        LOGGER.info("Stopping server");
    }

    public void tickServer() {
        // A tick here only fires the end-of-tick listeners, with no worlds, entities or chunk
        // loading ticked as in Minecraft.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    /** Runs a console or chat line; the server's own {@code forceload add} and {@code stop} first, then the registered commands. */
    public void runCommand(String line, CommandSourceStack source) {
        String command = line.strip().replaceFirst("^/", "");
        String[] words = command.split("\\s+");
        try {
            if (words[0].equals("stop") && source.hasPermission(4)) {
                running = false;
            } else if (command.matches("forceload add -?\\d+ -?\\d+( -?\\d+ -?\\d+)?") && source.hasPermission(Commands.LEVEL_GAMEMASTERS)) {
                int x1 = Integer.parseInt(words[2]), z1 = Integer.parseInt(words[3]);
                int x2 = words.length > 4 ? Integer.parseInt(words[4]) : x1, z2 = words.length > 4 ? Integer.parseInt(words[5]) : z1;
                // Unlike Minecraft, this generates the chunks at once and puts no cap on the area;
                // Minecraft's forceload add only marks chunks as forced, refuses areas over 256
                // chunks, and leaves generation to chunk loading.
                int generated = forceload(Math.min(x1, x2) >> 4, Math.min(z1, z2) >> 4, Math.max(x1, x2) >> 4, Math.max(z1, z2) >> 4);
                source.sendSuccess(() -> Component.literal("Force loaded and generated " + generated + " chunks"), true);
            } else {
                dispatcher.execute(command, source);
            }
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /**
     * Generates the chunks in the area (chunk coordinates) that the world lacks: structure starts,
     * biomes, noise and surface chunk by chunk, then features, each through a region over the world.
     */
    public int forceload(int minX, int minZ, int maxX, int maxZ) {
        List<ChunkAccess> generated = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                long pos = ChunkAccess.key(x, z);
                if (chunks.containsKey(pos)) continue;
                ChunkAccess chunk = new ChunkAccess(x, z);
                generator.createStructures(random, chunk);
                generator.createBiomes(random, chunk);
                generator.fillFromNoise(new Blender(), random, structureManager, chunk);
                generator.buildSurface(new WorldGenRegion(chunks, random.seed), structureManager, random, chunk);
                chunks.put(pos, chunk);
                generated.add(chunk);
            }
        }
        // Features run once every new chunk has its surface, but chunks outside the area are never
        // generated, so blocks a tree places there are dropped; Minecraft first brings the
        // neighbouring chunks up to the earlier stages.
        for (ChunkAccess chunk : generated) {
            generator.applyBiomeDecoration(new WorldGenRegion(chunks, random.seed), chunk, structureManager);
        }
        return generated.size();
    }
}
