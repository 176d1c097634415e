package net.fabricmc.loader.impl;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Fabric Loader's launcher, as a Java agent: adds the game dir's {@code mods/*.jar} to
 * the class path, boots the real Mixin and MixinExtras with every mod's mixin configs, and applies
 * them to classes as they load.
 */
public final class LoaderAgent implements ClassFileTransformer {
    /** The JDK, the libraries and the test runner are never mixin targets. */
    private static final Pattern SKIPPED = Pattern.compile("(java|javax|jdk|sun|com/sun|org/spongepowered|com/llamalad7|org/objectweb|com/google|org/slf4j|org/junit|org/apache|org/opentest4j|it/unimi)/");

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        agentmain(args, instrumentation);
    }

    public static void agentmain(String args, Instrumentation instrumentation) throws IOException {
        File[] jars = new File("mods").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar));
        }
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        FabricLoader.getInstance().getMixinConfigs().forEach(Mixins::addConfiguration);
        LoaderMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new LoaderAgent());
    }

    /** A class that fails to transform gets bytes that cannot load, so a broken mixin fails loudly instead of running unmixed. */
    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || redefined != null || name == null || SKIPPED.matcher(name).lookingAt()) return null;
        try {
            String className = name.replace('/', '.');
            return LoaderMixinService.transformer.transformClassBytes(className, className, bytes);
        } catch (Throwable t) {
            t.printStackTrace();
            return new byte[] {0};
        }
    }
}
