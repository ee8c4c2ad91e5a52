// Stand-in for the game's (Minecraft's) ServerPlayerGameMode: the player's own break of a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public final class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Posts the break event; unless it is cancelled or the block is air, removes the block and
     * takes one use off the held stack. Returns whether the block was broken.
     */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state == BlockState.AIR
                || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            return false;
        }
        level.m_46953_(pos, true, player);
        player.m_21205_().use();
        return true;
    }
}
