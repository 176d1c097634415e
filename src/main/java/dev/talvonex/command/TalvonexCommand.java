/*
 * Builds the /talvonex command tree: a root literal gated on game-master permission, with a stats
 * subcommand that reads the shared counters in GenMetrics and a reset subcommand that clears them.
 */
package dev.talvonex.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.talvonex.core.GenMetrics;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * The {@code /talvonex} command — prints generation stage timings, cache hit rates and the
 * generation rate; resets the metrics. Requires game-master permissions.
 */
public final class TalvonexCommand {
	private TalvonexCommand() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("talvonex")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("stats")
						.executes(ctx -> {
							// Rolling the rate first restarts the window that the periodic rate
							// log also uses, so each stats call splits that log's current
							// interval.
							double rate = GenMetrics.rollRate(System.currentTimeMillis());
							ctx.getSource().sendSuccess(() -> Component.literal("Talvonex generation stats:"), false);
							for (String line : GenMetrics.report()) {
								ctx.getSource().sendSuccess(() -> Component.literal("  " + line), false);
							}
							// rollRate returns -1 on its first call after startup or reset, or
							// when no chunks were generated in the window, so the rate line is
							// left out then.
							if (rate > 0.0) {
								ctx.getSource().sendSuccess(() -> Component.literal(
										String.format("  generation rate: %.0f chunks/min (since last stats/rate tick)", rate)), false);
							}
							return 1;
						}))
				.then(Commands.literal("reset")
						.executes(ctx -> {
							// This also clears the rate baseline, so the next stats call prints no
							// rate line.
							GenMetrics.reset();
							ctx.getSource().sendSuccess(() -> Component.literal("Talvonex stats reset."), false);
							return 1;
						})));
	}
}
