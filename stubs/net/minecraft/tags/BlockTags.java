// Stand-in for the game's (Minecraft's) BlockTags: the block tags that the mod reads.
package net.minecraft.tags;

public final class BlockTags {
    public static final TagKey f_13106_ = new TagKey("logs");
    public static final TagKey f_13035_ = new TagKey("leaves");

    private BlockTags() {
    }
}
