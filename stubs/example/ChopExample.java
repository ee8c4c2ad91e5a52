// The example host, part of the stand-in for the game and Forge: loads the mod jar as Forge would,
// builds a small level with a tree, has a player with an axe break a trunk log, ticks, and prints
// what stood before and after.
package example;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.fml.ModLoader;

public final class ChopExample {
    public static final BlockState DIRT = new BlockState("dirt", Set.of(), Map.of());
    public static final BlockState LOG = new BlockState("oak_log", Set.of(BlockTags.f_13106_), Map.of());
    public static final BlockState NATURAL_LEAVES = new BlockState("oak_leaves",
            Set.of(BlockTags.f_13035_), Map.of(BlockStateProperties.f_61447_, false));
    public static final BlockState PLACED_LEAVES = new BlockState("oak_leaves (placed)",
            Set.of(BlockTags.f_13035_), Map.of(BlockStateProperties.f_61447_, true));

    private ChopExample() {
    }

    /** Arguments: the mod jar, and the game folder (run/ by default). */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 1 ? args[1] : "run"));
        for (Object mod : ModLoader.load(server, Path.of(args[0]))) {
            System.out.println("Loaded " + mod.getClass().getName() + ", config in "
                    + server.gameDirectory().resolve("config"));
        }
        ServerLevel level = new ServerLevel(server, -64, 320);
        plantTree(level);
        ServerPlayer player = new ServerPlayer(level);
        player.m_150109_().hotbar[0] = new ItemStack(new AxeItem(), 250);
        print("Before", level, player);
        player.f_8941_.m_9280_(new BlockPos(0, 1, 0));
        server.tick();
        print("After the player broke the log at (0, 1, 0) and one tick", level, player);
    }

    /**
     * A trunk of five logs at x = z = 0 on dirt, one log diagonal to it in the next chunk column,
     * four natural leaves and one placed leaf.
     */
    public static void plantTree(ServerLevel level) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlock(new BlockPos(x, 0, z), DIRT);
            }
        }
        for (int y = 1; y <= 5; y++) {
            level.setBlock(new BlockPos(0, y, 0), LOG);
        }
        level.setBlock(new BlockPos(-1, 4, -1), LOG);
        for (BlockPos leaf : List.of(new BlockPos(0, 6, 0), new BlockPos(1, 6, 0), new BlockPos(1, 5, 0),
                new BlockPos(0, 5, 1))) {
            level.setBlock(leaf, NATURAL_LEAVES);
        }
        level.setBlock(new BlockPos(1, 5, 1), PLACED_LEAVES);
    }

    private static void print(String when, ServerLevel level, ServerPlayer player) {
        System.out.println(when + ":");
        level.blocks().entrySet().stream()
                .filter(block -> block.getValue() != DIRT)
                .sorted(Comparator.comparingInt((Map.Entry<BlockPos, BlockState> block) -> -block.getKey().m_123342_())
                        .thenComparing(block -> block.getKey().toString()))
                .forEach(block -> System.out.println("  " + block.getKey() + " " + block.getValue()));
        System.out.println("  axe uses left: " + player.m_21205_().usesLeft());
    }
}
