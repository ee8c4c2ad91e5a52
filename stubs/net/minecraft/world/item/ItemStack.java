// Stand-in for the game's (Minecraft's) ItemStack: an item and its uses left; empty, and in no
// tag, once they are used up.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public final class ItemStack {
    private static final Item AIR = new Item(Set.of());

    private final Item item;
    private int usesLeft;

    public ItemStack(Item item, int usesLeft) {
        this.item = item;
        this.usesLeft = usesLeft;
    }

    public static ItemStack empty() {
        return new ItemStack(AIR, 0);
    }

    public boolean isEmpty() {
        return usesLeft <= 0;
    }

    public int usesLeft() {
        return usesLeft;
    }

    /** Takes one use off, as a break with this stack in hand does. */
    public void use() {
        if (!isEmpty()) {
            usesLeft--;
        }
    }

    public boolean m_204117_(TagKey tag) {
        return !isEmpty() && item.isIn(tag);
    }

    public Item m_41720_() {
        return isEmpty() ? AIR : item;
    }
}
