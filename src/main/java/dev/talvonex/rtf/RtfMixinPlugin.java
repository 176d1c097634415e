package dev.talvonex.rtf;

import dev.talvonex.core.ModIds;
import dev.talvonex.core.RequiredModsMixinPlugin;

/** Disables the RTF compatibility mixin when RTF is not installed. */
public final class RtfMixinPlugin extends RequiredModsMixinPlugin {
    /**
     * Passes the display name and the required mod id.
     */
    public RtfMixinPlugin() {
        super("ReTerraForged accelerator", ModIds.RETERRAFORGED);
    }
}
