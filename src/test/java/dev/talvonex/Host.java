package dev.talvonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.LongAdder;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The stand-in server that the tests share, started in a fresh game dir (target/run) as the plain server starts. */
public final class Host {
    public static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("talvonex.json");
    public static final MinecraftServer SERVER;
    public static final String STARTUP_LOG;

    static {
        try {
            Files.deleteIfExists(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MinecraftServer[] server = new MinecraftServer[1];
        STARTUP_LOG = log(() -> server[0] = new MinecraftServer(7L));
        SERVER = server[0];
    }

    private Host() {}

    /** Runs the action and returns what it logged. */
    public static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** Writes the config file and has the mod read it again. */
    public static void config(String json) throws IOException {
        Files.writeString(CONFIG, json);
        TalvonexConfig.load();
    }

    /** Runs a command line as a source with the given permission level; returns what it answered. */
    public static List<String> run(String command, int permissionLevel) {
        List<String> output = new ArrayList<>();
        SERVER.runCommand(command, new CommandSourceStack(permissionLevel, output::add));
        return output;
    }

    /** Generates the 4 x 4 chunks at the origin afresh under the config, counters cleared; returns their blocks, biomes and heightmaps. */
    public static String generate(String json) throws IOException {
        config(json);
        GenMetrics.reset();
        SERVER.chunks.clear();
        run("forceload add 0 0 63 63", 4);
        StringBuilder world = new StringBuilder();
        for (ChunkAccess chunk : SERVER.chunks.values()) {
            world.append(Arrays.toString(chunk.blocks)).append(Arrays.toString(chunk.biomes));
            chunk.heightmaps.forEach((type, heightmap) -> {
                for (int column = 0; column < 256; column++) world.append(heightmap.getFirstAvailable(column & 15, column >> 4)).append(',');
            });
        }
        return world.toString();
    }

    /** Switched off, a cache counts nothing; switched on, it leaves the world as it was and counts hits. */
    public static void assertCacheKeepsTheWorld(String switchedOff, LongAdder hits, LongAdder misses) throws IOException {
        String uncached = generate(switchedOff);
        assertEquals(0, hits.sum() + misses.sum());
        assertEquals(uncached, generate("{}"));
        assertTrue(hits.sum() > 0);
    }
}
