package dev.talvonex;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client-side entrypoint. It does nothing; all of Talvonex's work happens in the common entrypoint.
 */
public final class TalvonexClient implements ClientModInitializer {
	/**
	 * Intentionally empty; the common entrypoint also runs on the client.
	 */
	@Override
	public void onInitializeClient() {}
}
