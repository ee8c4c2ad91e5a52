// Stand-in for Forge's FMLJavaModLoadingContext, handed to a mod's constructor.
package net.minecraftforge.fml.javafmlmod;

import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext extends ModLoadingContext {
    public FMLJavaModLoadingContext(Path configDirectory) {
        super(configDirectory);
    }
}
