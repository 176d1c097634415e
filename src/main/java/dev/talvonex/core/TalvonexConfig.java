/*
 * Loads the mod's JSON settings into an immutable Values record held in a volatile field, which
 * the static accessors read on every call. load() writes a commented default file when none
 * exists; otherwise it parses the file section by section with Gson, using per-key defaults for
 * missing or wrongly typed entries and clamping the two cache-size exponents. Any exception while
 * reading replaces the whole set with the defaults. The accessors also fall back to the defaults
 * if load() has not run.
 */
package dev.talvonex.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Reads {@code config/talvonex.json}. Every optimization is individually toggleable so it can be
 * performance-tested on its own; all stages are byte-for-byte identical to vanilla output, so
 * regions explored later always connect with regions explored in advance.
 *
 * <p>On first launch the file is written with all options and explanatory comments. An existing
 * file is never rewritten — unparsable files log a warning and fall back to the defaults.
 */
public final class TalvonexConfig {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final String FILE_NAME = "talvonex.json";

	/**
	 * These are exponents, not sizes; load() clamps user values to 8..16 for the climate cache and
	 * 8..15 for the cell cache.
	 */
	public static final int CLIMATE_CACHE_SIZE_POW_DEFAULT = 12; // 4096 entries
	public static final int RTF_CELL_CACHE_SIZE_POW_DEFAULT = 12; // 4096 cells ≈ 1 MB per worker thread

	/**
	 * Each default is used both when writing the first file and as the fallback for a key that is
	 * missing or has the wrong JSON type.
	 */
	private static final boolean CLIMATE_CACHE_ENABLED_DEFAULT = true;
	private static final boolean REGION_CACHE_ENABLED_DEFAULT = true;
	private static final boolean BATCHED_HEIGHTMAPS_DEFAULT = true;
	private static final boolean RTF_CELL_CACHE_ENABLED_DEFAULT = true;
	private static final boolean TIMINGS_DEFAULT = true;
	private static final boolean LOG_GEN_RATE_DEFAULT = false;

	/**
	 * The whole set is swapped in as one record, so a reader never sees a mix of old and new
	 * values.
	 */
	private record Values(
			boolean climateCacheEnabled, int climateCacheSizePow2,
			boolean regionCacheEnabled,
			boolean batchedHeightmaps,
			boolean rtfPointCellCache, int rtfCellCacheSizePow2,
			boolean timings, boolean logGenRate
	) {}

	/**
	 * Used on first launch, when parsing yields null, on any read error, and before load() has
	 * run.
	 */
	private static final Values DEFAULTS = new Values(
			CLIMATE_CACHE_ENABLED_DEFAULT, CLIMATE_CACHE_SIZE_POW_DEFAULT,
			REGION_CACHE_ENABLED_DEFAULT,
			BATCHED_HEIGHTMAPS_DEFAULT,
			RTF_CELL_CACHE_ENABLED_DEFAULT, RTF_CELL_CACHE_SIZE_POW_DEFAULT,
			TIMINGS_DEFAULT, LOG_GEN_RATE_DEFAULT
	);

	/**
	 * Stays null until load() assigns it; volatile so reader threads see the record that load()
	 * published.
	 */
	private static volatile Values loaded;

	private TalvonexConfig() {}

	/** Loads (or creates) the config file. Safe to call once during mod init. */
	public static synchronized void load() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
		try {
			// A freshly written file is not read back; the in-memory defaults are used directly.
			if (!Files.exists(file)) {
				writeDefaults(file);
				loaded = DEFAULTS;
				return;
			}
			// Gson can return null here, for example for a file holding only whitespace, and that
			// case falls back to all defaults. Top-level JSON that is not an object throws and is
			// caught below.
			JsonObject root = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
			if (root == null) {
				loaded = DEFAULTS;
				return;
			}
			// section() gives an empty object for a missing or non-object section, so every getter
			// below then returns its default.
			JsonObject climate = section(root, "climateCache");
			JsonObject region = section(root, "regionAccess");
			JsonObject noise = section(root, "noiseFill");
			JsonObject rtf = section(root, "reterraforged");
			JsonObject diag = section(root, "diagnostics");
			// Example: sizePow2 of 20 becomes 16, 4 becomes 8, and a string keeps 12.
			loaded = new Values(
					getBool(climate, "enabled", CLIMATE_CACHE_ENABLED_DEFAULT),
					clamp(getInt(climate, "sizePow2", CLIMATE_CACHE_SIZE_POW_DEFAULT), 8, 16),
					getBool(region, "enabled", REGION_CACHE_ENABLED_DEFAULT),
					getBool(noise, "batchedHeightmaps", BATCHED_HEIGHTMAPS_DEFAULT),
					getBool(rtf, "pointCellCache", RTF_CELL_CACHE_ENABLED_DEFAULT),
					clamp(getInt(rtf, "cellCacheSizePow2", RTF_CELL_CACHE_SIZE_POW_DEFAULT), 8, 15),
					getBool(diag, "timings", TIMINGS_DEFAULT),
					getBool(diag, "logGenRate", LOG_GEN_RATE_DEFAULT)
			);
		} catch (Exception e) {
			// I/O errors and malformed JSON end up here alike. All settings revert to defaults,
			// not only the bad key, and the file on disk is not rewritten.
			LOGGER.warn("[Talvonex] could not read {} - using defaults (file left untouched): {}", file, e.toString());
			loaded = DEFAULTS;
		}
	}

	/**
	 * Builds the tree with "_comment" entries beside each option. The loader ignores these because
	 * it reads only the exact option keys.
	 */
	private static void writeDefaults(Path file) throws IOException {
		JsonObject root = new JsonObject();
		root.add("_comment", comment(
				"Talvonex configuration. Every optimization is individually toggleable and seed-parity-safe:",
				"with any combination of switches, generated chunks are bit-identical to vanilla."
		));

		JsonObject climate = new JsonObject();
		climate.add("_comment", comment(
				"Climate/biome point-sample caching. Point queries through the biome source's raw sampler",
				"(structure placement checks, /locate, explorer maps, world-spawn search) re-evaluate the whole",
				"climate density-function stack per probe in vanilla. Talvonex memoizes the result per position",
				"(a pure function of the seed), which is a large win with expensive climate stacks such as",
				"ReTerraForged and a modest one for vanilla. Seed-parity-safe."
		));
		// A "_comment.<key>" entry documents the option next to it; getBool and getInt never look
		// these keys up.
		climate.addProperty("_comment.enabled", "Cache biome point-sample results per generation thread.");
		climate.addProperty("enabled", CLIMATE_CACHE_ENABLED_DEFAULT);
		climate.addProperty("_comment.sizePow2", "Cache size as a power of two (12 = 4096 entries, ~64 KB per worker thread). Range: 8..16.");
		climate.addProperty("sizePow2", CLIMATE_CACHE_SIZE_POW_DEFAULT);
		root.add("climateCache", climate);

		JsonObject region = new JsonObject();
		region.add("_comment", comment(
				"WorldGenRegion block-access fast path: feature placement does millions of getBlockState /",
				"setBlock calls, each re-resolving the target chunk from the region every time. Talvonex keeps",
				"a per-region one-slot chunk cache (regions are used single-threaded). Seed-parity-safe."
		));
		region.addProperty("_comment.enabled", "Cache the last accessed chunk per WorldGenRegion.");
		region.addProperty("enabled", REGION_CACHE_ENABLED_DEFAULT);
		root.add("regionAccess", region);

		JsonObject noise = new JsonObject();
		noise.add("_comment", comment("Noise-fill stage tweaks."));
		// A comment may be a single string or an array of lines; both forms are skipped on load.
		noise.add("_comment.batchedHeightmaps", comment(
				"During the noise fill, skip the two per-block worldgen-heightmap updates and prime both",
				"heightmaps in one batched pass right after the fill instead (the primed result is identical -",
				"nothing reads them mid-fill). Removes two branchy virtual calls per placed block.",
				"Seed-parity-safe."
		));
		noise.addProperty("batchedHeightmaps", BATCHED_HEIGHTMAPS_DEFAULT);
		root.add("noiseFill", noise);

		JsonObject rtf = new JsonObject();
		rtf.add("_comment", comment(
				"ReTerraForged accelerator (only active when ReTerraForged is installed). RTF's point lookups",
				"(structure placement, /locate, explorer maps, spawn search) keep only the SINGLE last cell per",
				"thread and otherwise recompute its full terrain stack (continents, rivers, terrain regions) per",
				"probe. Talvonex widens that to a multi-slot per-thread cell cache. Uses RTF's own lookup code -",
				"values are exactly what RTF would compute."
		));
		rtf.addProperty("_comment.pointCellCache", "Multi-slot cell cache for ReTerraForged point lookups.");
		rtf.addProperty("pointCellCache", RTF_CELL_CACHE_ENABLED_DEFAULT);
		rtf.addProperty("_comment.cellCacheSizePow2", "Cell cache size as a power of two (12 = 4096 cells, ~1 MB per worker thread). Range: 8..15.");
		rtf.addProperty("cellCacheSizePow2", RTF_CELL_CACHE_SIZE_POW_DEFAULT);
		root.add("reterraforged", rtf);

		JsonObject diag = new JsonObject();
		diag.add("_comment", comment(
				"Diagnostics: /talvonex stats prints stage timings, cache hit rates and generation rate."
		));
		diag.add("_comment.timings", comment(
				"Collect per-stage timings (noise fill, surface, decoration). Two System.nanoTime() calls",
				"per stage per chunk - negligible; disable only for absolute-minimum overhead."
		));
		diag.addProperty("timings", TIMINGS_DEFAULT);
		diag.add("_comment.logGenRate", comment(
				"Log a 'chunks/min' line every 10 seconds while chunks are being generated (handy while",
				"verifying the speedup during pre-generation or elytra flights)."
		));
		diag.addProperty("logGenRate", LOG_GEN_RATE_DEFAULT);
		root.add("diagnostics", diag);

		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		// Creates the config directory first, because writeString fails if the parent is missing.
		Files.createDirectories(file.getParent());
		Files.writeString(file, gson.toJson(root) + System.lineSeparator(), StandardCharsets.UTF_8);
		LOGGER.info("[Talvonex] wrote default config to {}", file);
	}

	/**
	 * Stores multi-line explanations as a JSON array with one string per line, which keeps them
	 * readable in the pretty-printed file.
	 */
	private static JsonArray comment(String... lines) {
		JsonArray a = new JsonArray();
		for (String line : lines) a.add(line);
		return a;
	}

	private static JsonObject section(JsonObject root, String name) {
		JsonElement e = root.get(name);
		// The caller always gets a non-null object, so lookups need no null checks.
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static boolean getBool(JsonObject o, String key, boolean dflt) {
		JsonElement e = o.get(key);
		// Only a real JSON boolean counts; a quoted "true" or a number falls back to the default.
		return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : dflt;
	}

	private static int getInt(JsonObject o, String key, int dflt) {
		JsonElement e = o.get(key);
		// Any JSON number is accepted; a quoted number or a non-primitive falls back to the
		// default.
		return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : dflt;
	}

	private static int clamp(int v, int min, int max) {
		// Example: clamp(20, 8, 16) takes min(16, 20) = 16, then max(8, 16) = 16.
		return Math.max(min, Math.min(max, v));
	}

	private static Values values() {
		// Reading the volatile field once means the null check and the returned record are the
		// same instance.
		Values v = loaded;
		return v != null ? v : DEFAULTS; // load() not called (shouldn't happen) - behave sanely
	}

	/**
	 * Every accessor goes through values(), so each reflects the latest load() and still returns a
	 * default before it has run.
	 */
	public static boolean climateCacheEnabled() { return values().climateCacheEnabled(); }

	public static int climateCacheSizePow2() { return values().climateCacheSizePow2(); }

	public static boolean regionCacheEnabled() { return values().regionCacheEnabled(); }

	public static boolean batchedHeightmaps() { return values().batchedHeightmaps(); }

	public static boolean rtfPointCellCache() { return values().rtfPointCellCache(); }

	public static int rtfCellCacheSizePow2() { return values().rtfCellCacheSizePow2(); }

	public static boolean timings() { return values().timings(); }

	public static boolean logGenRate() { return values().logGenRate(); }
}
