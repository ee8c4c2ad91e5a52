// Stand-in for the game's (Minecraft's) ItemTags: the item tag that the mod reads.
package net.minecraft.tags;

public final class ItemTags {
    public static final TagKey f_271207_ = new TagKey("axes");

    private ItemTags() {
    }
}
