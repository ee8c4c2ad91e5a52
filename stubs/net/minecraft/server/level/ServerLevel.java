// Stand-in for the game's (Minecraft's) ServerLevel: the blocks it was given (air elsewhere), its
// build heights and which chunk columns are loaded.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel implements LevelAccessor {
    private final MinecraftServer server;
    private final int minimumY;
    private final int firstYAbove;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, int minimumY, int firstYAbove) {
        this.server = server;
        this.minimumY = minimumY;
        this.firstYAbove = firstYAbove;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos.m_7949_(), state);
    }

    public Map<BlockPos, BlockState> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    public void unloadChunk(int chunkX, int chunkZ) {
        unloadedChunks.add(List.of(chunkX, chunkZ));
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public int m_141937_() {
        return minimumY;
    }

    public int m_151558_() {
        return firstYAbove;
    }

    public boolean m_7232_(int chunkX, int chunkZ) {
        // Every column counts as loaded until unloadChunk names it, whereas the game's level
        // answers from the chunks its chunk source really holds.
        return !unloadedChunks.contains(List.of(chunkX, chunkZ));
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    /** Removes the block; the stand-in has no item entities, so nothing is dropped. */
    public boolean m_46953_(BlockPos pos, boolean drop, Player breaker) {
        return blocks.remove(pos) != null;
    }
}
