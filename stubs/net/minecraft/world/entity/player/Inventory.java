// Stand-in for the game's (Minecraft's) Inventory: a player's hotbar and its selected slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public final class Inventory {
    public final ItemStack[] hotbar = new ItemStack[9];
    /** The selected hotbar slot. */
    public int f_35977_;

    public Inventory() {
        Arrays.setAll(hotbar, slot -> ItemStack.empty());
    }
}
