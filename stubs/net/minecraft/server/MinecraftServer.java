// Stand-in for the game's (Minecraft's) server, the host: its game folder and the tasks that run on
// its next tick. A host started anew starts with an empty Forge event bus.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;

public class MinecraftServer {
    private final Path gameDirectory;
    private final List<Runnable> tasks = new ArrayList<>();

    public MinecraftServer(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        MinecraftForge.EVENT_BUS.clear();
    }

    public Path gameDirectory() {
        return gameDirectory;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued before this tick. */
    public void tick() {
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }
}
