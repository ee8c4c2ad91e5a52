// Stand-in for Forge's mod loader, the host's part: reads a mod jar's META-INF/mods.toml,
// constructs the @Mod class of each mod id in it and puts the mod's FORGE-bus subscribers on
// MinecraftForge.EVENT_BUS.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ModLoader {
    private ModLoader() {
    }

    /** Loads the mod jar (or a folder laid out as one) and returns the mod objects it built. */
    public static List<Object> load(MinecraftServer server, Path modFile) throws IOException, ReflectiveOperationException {
        List<Object> mods = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(modFile) ? null : FileSystems.newFileSystem(modFile)) {
            Path root = jar == null ? modFile : jar.getPath("/");
            Config modsToml = new TomlParser().parse(root.resolve("META-INF/mods.toml"), FileNotFoundAction.THROW_ERROR);
            ClassLoader classLoader = new URLClassLoader(new URL[] {modFile.toUri().toURL()}, ModLoader.class.getClassLoader());
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, classLoader));
                }
            }
            for (Config mod : modsToml.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                for (Class<?> type : classes) {
                    Mod entry = type.getAnnotation(Mod.class);
                    if (entry != null && entry.value().equals(modId)) {
                        mods.add(construct(type, new FMLJavaModLoadingContext(server.gameDirectory().resolve("config"))));
                    }
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    // MOD-bus subscribers are skipped; Forge registers them on the mod's own bus.
                    if (subscriber != null && subscriber.modid().equals(modId)
                            && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                        MinecraftForge.EVENT_BUS.register(type);
                    }
                }
            }
        }
        return mods;
    }

    /** Hands the context to a constructor that takes one; it is also the context that get() returns meanwhile. */
    private static Object construct(Class<?> type, FMLJavaModLoadingContext context) throws ReflectiveOperationException {
        ModLoadingContext.current = context;
        try {
            return type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        } catch (NoSuchMethodException e) {
            return type.getConstructor().newInstance();
        } finally {
            ModLoadingContext.current = null;
        }
    }
}
