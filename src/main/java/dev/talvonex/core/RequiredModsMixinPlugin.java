/*
 * Gates a whole Mixin config on installed mods. A subclass passes a feature label and mod ids,
 * onLoad checks each id with the loader once and stores the result, and shouldApplyMixin returns
 * that stored flag for every mixin. The two hooks that return null leave Mixin on its default
 * refmap and add no mixins.
 */
package dev.talvonex.core;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies its config's mixins only when every required mod is loaded, and logs once whether the
 * feature is on or which mods it is missing.
 */
public abstract class RequiredModsMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final String feature;
    private final String[] requiredMods;
    /**
     * False until onLoad runs, so the config applies nothing if it is asked before then.
     */
    private boolean active;

    protected RequiredModsMixinPlugin(String feature, String... requiredMods) {
        this.feature = feature;
        this.requiredMods = requiredMods;
    }

    /** Called once per config, before any of its mixins is considered. */
    @Override
    public void onLoad(String mixinPackage) {
        // Keeps the missing ids in the order given, for the log. With no ids at all the list is
        // empty and the feature is on. Example: ("x", "a", "b") with only a loaded logs "x
        // disabled: b not installed."
        List<String> missing = Arrays.stream(requiredMods).filter(id -> !FabricLoader.getInstance().isModLoaded(id)).toList();
        active = missing.isEmpty();
        if (active) LOGGER.info("[Talvonex] {} enabled.", feature);
        else LOGGER.info("[Talvonex] {} disabled: {} not installed.", feature, String.join(", ", missing));
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return active;
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
