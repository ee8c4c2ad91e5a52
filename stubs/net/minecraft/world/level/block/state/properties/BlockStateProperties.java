// Stand-in for the game's (Minecraft's) BlockStateProperties: the property that the mod reads.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /** True on leaves that a player placed. */
    public static final BooleanProperty f_61447_ = new BooleanProperty("persistent");

    private BlockStateProperties() {
    }
}
