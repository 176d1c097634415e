package dev.talvonex;

import com.mojang.logging.LogUtils;

import dev.talvonex.command.TalvonexCommand;
import dev.talvonex.core.GenMetrics;
import dev.talvonex.core.TalvonexConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Talvonex — common entrypoint. Loads {@code config/talvonex.json}, registers the
 * {@code /talvonex} command and, when enabled in config, periodically logs the chunk-generation rate.
 */
public final class Talvonex implements ModInitializer {
	/**
	 * Identifier for this mod; it also names the config file and the command.
	 */
	public static final String MOD_ID = "talvonex";
	public static final Logger LOGGER = LogUtils.getLogger();

	/** 200 ticks = 10 seconds between generation-rate log lines. */
	private static final int RATE_LOG_TICKS = 200;

	private static int tickCounter;
	private static long lastLoggedChunks = -1L;

	@Override
	public void onInitialize() {
		TalvonexConfig.load();

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> TalvonexCommand.register(dispatcher));
		// Registered unconditionally; the logGenRate switch is checked on every tick instead.
		ServerTickEvents.END_SERVER_TICK.register(Talvonex::onServerTick);

		LOGGER.info("[Talvonex] loaded.");
	}

	/** Periodically logs the server-wide chunk-generation rate (when enabled in config). */
	private static void onServerTick(MinecraftServer server) {
		if (!TalvonexConfig.logGenRate()) return;
		// The counter only advances while logging is enabled, so a line comes at most every 200
		// ticks of enabled time.
		if (++tickCounter < RATE_LOG_TICKS) return;
		tickCounter = 0;

		long total = GenMetrics.CHUNKS_GENERATED.sum();
		// Shares one rate window with /talvonex stats, so running that command shortens the next
		// interval logged here.
		double rate = GenMetrics.rollRate(System.currentTimeMillis());
		// suppress the line when nothing happened at all (idle server or no rate window yet)
		if (rate > 0.0 && total != lastLoggedChunks) {
			LOGGER.info("[Talvonex] generating {} chunks/min ({} total this session)", String.format("%.0f", rate), total);
		}
		// Updated even when nothing was printed, so a stalled total stays silent until it moves
		// again.
		lastLoggedChunks = total;
	}
}
