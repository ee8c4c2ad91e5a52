/*
 * Registers the common config spec under the file name treebreaker-common.toml when the mod loader
 * constructs the mod, and does nothing else.
 */
package tr.cylenex.kokkiran;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import tr.cylenex.kokkiran.config.KokKiranConfig;

@Mod(KokKiranMod.MOD_ID)
public final class KokKiranMod {
    public static final String MOD_ID = "treebreaker";

    public KokKiranMod(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, KokKiranConfig.SPEC, MOD_ID + "-common.toml");
    }
}
