// Stand-in for the game's (Minecraft's) LevelAccessor: the type above ServerLevel that events carry.
package net.minecraft.world.level;

public interface LevelAccessor {
}
