// Stand-in for Forge's ModLoadingContext: registers the config files of the mod being built.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Loads the config file at once and ignores its type, unlike Forge, which registers it for later
 * loading.
 */
public class ModLoadingContext {
    static ModLoadingContext current;

    private final Path configDirectory;

    protected ModLoadingContext(Path configDirectory) {
        this.configDirectory = configDirectory;
    }

    public static ModLoadingContext get() {
        return current;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        try {
            spec.load(configDirectory.resolve(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
