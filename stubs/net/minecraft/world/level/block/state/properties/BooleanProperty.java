// Stand-in for the game's (Minecraft's) BooleanProperty: a true/false block state property.
package net.minecraft.world.level.block.state.properties;

public record BooleanProperty(String name) {
}
