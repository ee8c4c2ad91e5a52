// Stand-in for the game's (Minecraft's) ServerPlayer: stands in a level, holds a hotbar, and can
// sneak, die or move to another level.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    /** The player's game mode, through which it breaks blocks. */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final Inventory inventory = new Inventory();
    private ServerLevel level;
    private boolean sneaking;
    private boolean alive = true;

    public ServerPlayer(ServerLevel level) {
        this.level = level;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void die() {
        alive = false;
    }

    public void changeLevel(ServerLevel level) {
        this.level = level;
    }

    public ItemStack m_21205_() {
        return inventory.hotbar[inventory.f_35977_];
    }

    public boolean m_6144_() {
        return sneaking;
    }

    public boolean m_6084_() {
        return alive;
    }

    public ServerLevel m_9236_() {
        return level;
    }

    public Inventory m_150109_() {
        return inventory;
    }
}
