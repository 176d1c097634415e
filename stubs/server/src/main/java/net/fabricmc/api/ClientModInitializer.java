package net.fabricmc.api;

/** Stand-in for Fabric Loader's ClientModInitializer: a mod's {@code client} entrypoint (never called by a server). */
public interface ClientModInitializer {
    void onInitializeClient();
}
