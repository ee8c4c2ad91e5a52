// Stand-in for the game's (Minecraft's) BlockState: a block's name, tags and property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class BlockState {
    public static final BlockState AIR = new BlockState("air", Set.of(), Map.of());

    private final String name;
    private final Set<TagKey> tags;
    private final Map<BooleanProperty, Boolean> properties;

    public BlockState(String name, Set<TagKey> tags, Map<BooleanProperty, Boolean> properties) {
        this.name = name;
        this.tags = tags;
        this.properties = properties;
    }

    public boolean m_204336_(TagKey tag) {
        return tags.contains(tag);
    }

    public boolean m_61138_(BooleanProperty property) {
        return properties.containsKey(property);
    }

    /**
     * A property the state lacks gives null in this stub, unlike the game, which throws
     * IllegalArgumentException.
     */
    public Boolean m_61143_(BooleanProperty property) {
        return properties.get(property);
    }

    @Override
    public String toString() {
        return name;
    }
}
