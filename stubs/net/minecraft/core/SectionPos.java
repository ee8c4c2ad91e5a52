// Stand-in for the game's (Minecraft's) SectionPos: chunk coordinates.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int m_123171_(int blockCoordinate) {
        return blockCoordinate >> 4;
    }
}
