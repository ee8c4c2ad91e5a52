// Stand-in for the game's (Minecraft's) Item: an item's name and item tags.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {
    private final String name;
    private final Set<TagKey> tags;

    public Item(String name, Set<TagKey> tags) {
        this.name = name;
        this.tags = tags;
    }

    boolean isIn(TagKey tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
