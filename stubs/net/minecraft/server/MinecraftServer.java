// Stand-in for the game's (Minecraft's) server, the host: its game folder, its Forge event bus and
// the tasks that run on its next tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;

public class MinecraftServer {
    private final Path gameDirectory;
    private final EventBus eventBus = new EventBus();
    private final List<Runnable> tasks = new ArrayList<>();

    public MinecraftServer(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    public Path gameDirectory() {
        return gameDirectory;
    }

    public EventBus eventBus() {
        return eventBus;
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
