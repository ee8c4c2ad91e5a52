package tr.cylenex.treebreaker;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import tr.cylenex.treebreaker.config.TreeBreakerConfig;

public final class TreeBreakerMod {

    /**
     * The config file name is keyed by this id; changing it orphans existing config files.
     */
    public static final String MOD_ID = "treebreaker";

    public TreeBreakerMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TreeBreakerConfig.SPEC,
                MOD_ID + "-forge.toml");
    }
}
