package dev.talvonex.core;

/** Mod ids Talvonex's optimizations coordinate with. */
public final class ModIds {
	/**
	 * Holds constants only and is never instantiated.
	 */
	private ModIds() {}

	/** ReTerraForged. */
	public static final String RETERRAFORGED = "reterraforged";
}
