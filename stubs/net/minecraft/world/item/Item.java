// Stand-in for the game's (Minecraft's) Item: an item's item tags.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {
    private final Set<TagKey> tags;

    public Item(Set<TagKey> tags) {
        this.tags = tags;
    }

    boolean isIn(TagKey tag) {
        return tags.contains(tag);
    }
}
