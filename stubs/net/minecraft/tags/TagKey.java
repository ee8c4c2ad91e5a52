// Stand-in for the game's (Minecraft's) TagKey: the name of a block or item tag.
package net.minecraft.tags;

public record TagKey(String name) {
}
