// Stand-in for the game's (Minecraft's) AxeItem: the item class of axes, in the axes tag.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.ItemTags;

public class AxeItem extends Item {
    public AxeItem() {
        super(Set.of(ItemTags.f_271207_));
    }
}
