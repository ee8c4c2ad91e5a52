/*
 * Tests the mod's common config as it is created and read when the mod loads from its compiled
 * classes. Each test has its own temporary game folder, and load() builds a new server on it,
 * which empties the Forge event bus, then loads the mod. Values are then checked through
 * KokKiranConfig and through the TOML file under config/.
 */
package tr.cylenex.kokkiran;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModLoader;

import tr.cylenex.kokkiran.config.KokKiranConfig;

class ModLoadingTest {
    @TempDir
    Path gameDirectory;

    /** The compiled classes folder, which stands for the mod jar. */
    static Path modFile() throws Exception {
        // Going through toURI lets Path.of decode escapes such as %20, which the raw URL text
        // would keep.
        return Path.of(KokKiranMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    private List<Object> load() throws Exception {
        return ModLoader.load(new MinecraftServer(gameDirectory), modFile());
    }

    private Path configFile() {
        return gameDirectory.resolve("config/treebreaker-common.toml");
    }

    @Test
    void writesTheConfigFileWithDefaultsAndReadsBackWhatTheUserEdits() throws Exception {
        load();
        String written = Files.readString(configFile());
        for (String line : List.of("enabled = true", "sneakToDisable = true", "requireLeaves = true",
                "searchDiagonally = true", "searchDownward = true", "breakLeaves = true", "onlyNaturalLeaves = true",
                "#Maximum number of logs that can be broken at once.\n#Range: 2 ~ 2048\nmaxLogs = 256",
                "leafBreakRadius = 5", "maxLeaves = 512")) {
            // The expected line is the failure message; the maxLogs entry also pins its comment
            // and its Range line above the key.
            assertTrue(written.contains(line), line);
        }

        // Edits the written text as a user would; 7 lies within 2 to 2048, so the second load must
        // keep it unchanged.
        Files.writeString(configFile(), written.replace("maxLogs = 256", "maxLogs = 7")
                .replace("searchDiagonally = true", "searchDiagonally = false"));
        load();
        assertEquals(7, KokKiranConfig.MAX_LOGS.get());
        assertFalse(KokKiranConfig.SEARCH_DIAGONALLY.get());
    }

    @Test
    void correctsValuesOutOfRangeOrOfTheWrongTypeAndWritesThemBack() throws Exception {
        Files.createDirectories(configFile().getParent());
        // 5000 is above the 2048 maximum, -1 is below the minimum and a string is no boolean, so
        // they become 2048, 0 and the default true.
        Files.writeString(configFile(), "maxLogs = 5000\nmaxLeaves = -1\nenabled = \"no\"\n");
        load();
        assertEquals(2048, KokKiranConfig.MAX_LOGS.get());
        assertEquals(0, KokKiranConfig.MAX_LEAVES.get());
        assertTrue(KokKiranConfig.ENABLED.get());
        String written = Files.readString(configFile());
        assertTrue(written.contains("maxLogs = 2048") && written.contains("maxLeaves = 0")
                && written.contains("enabled = true"), written);
    }

    @Test
    void loadsKokKiranAloneUnderTheModId() throws Exception {
        List<Object> mods = load();
        assertEquals(1, mods.size());
        assertTrue(mods.get(0) instanceof KokKiranMod);
        try (var files = Files.list(configFile().getParent())) {
            // Exactly one file, under this name, is written to the config folder.
            assertEquals(List.of(configFile()), files.toList());
        }
    }
}
