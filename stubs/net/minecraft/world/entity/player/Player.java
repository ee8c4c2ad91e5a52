// Stand-in for the game's (Minecraft's) Player: the type above ServerPlayer that events carry.
package net.minecraft.world.entity.player;

public abstract class Player {
}
