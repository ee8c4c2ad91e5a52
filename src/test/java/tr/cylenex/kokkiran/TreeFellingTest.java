/*
 * Checks tree felling end to end. Each test writes config options, loads the mod into a fresh
 * server, plants the example tree and gives the player a 250-use axe. It then breaks a log through
 * the player's game mode and ticks the server. Outcomes are read back as the set of positions
 * whose state carries the logs or leaves tag.
 */
package tr.cylenex.kokkiran;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.ChopExample;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoader;

/** Chops the example's tree: a trunk at x = z = 0 from y 1 to 5, a branch log at (-1, 4, -1). */
class TreeFellingTest {
    private static final BlockPos ORIGIN = at(0, 1, 0);

    @TempDir
    Path gameDirectory;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /** Writes the options to the config file as a user would, then starts a host that loads the mod. */
    private void start(String... options) throws Exception {
        Path config = gameDirectory.resolve("config/treebreaker-common.toml");
        Files.createDirectories(config.getParent());
        // With no options the file is empty, so every key takes its default; it must be written
        // before ModLoader.load reads it.
        Files.write(config, List.of(options));
        // A new server clears the Forge event bus, so handlers registered in an earlier test do
        // not carry over.
        server = new MinecraftServer(gameDirectory);
        ModLoader.load(server, ModLoadingTest.modFile());
        level = new ServerLevel(server, -64, 320);
        ChopExample.plantTree(level);
        player = new ServerPlayer(level);
        // The selected slot starts at 0, so this is the stack the player holds.
        player.m_150109_().hotbar[0] = new ItemStack(new AxeItem(), 250);
    }

    private void chop(BlockPos pos) {
        player.f_8941_.m_9280_(pos);
        // The chain runs on the tick after the break, so chop ticks once to let it finish.
        server.tick();
    }

    private Set<BlockPos> standing(TagKey tag) {
        // Collects into a new set, so callers may remove blocks while iterating the result.
        return level.blocks().keySet().stream().filter(pos -> level.m_8055_(pos).m_204336_(tag)).collect(Collectors.toSet());
    }

    private void assertOnlyTheBrokenLogFell() {
        // Only the chopped origin log is gone; the four upper trunk logs, the branch and all five
        // leaves stand.
        assertEquals(Set.of(at(0, 2, 0), at(0, 3, 0), at(0, 4, 0), at(0, 5, 0), at(-1, 4, -1)), standing(BlockTags.f_13106_));
        assertEquals(5, standing(BlockTags.f_13035_).size());
    }

    @Test
    void choppingALogFellsTheTreeOnTheNextTickThroughThePlayersBreakWithItsNaturalLeaves() throws Exception {
        start();
        player.f_8941_.m_9280_(ORIGIN);
        // Before the tick only the chopped log is gone.
        assertEquals(5, standing(BlockTags.f_13106_).size());
        server.tick();
        assertEquals(Set.of(), standing(BlockTags.f_13106_));
        assertEquals(Set.of(at(1, 5, 1)), standing(BlockTags.f_13035_));
        // 244 is 250 less one use for each of the six logs, so the fallen leaves cost the axe
        // nothing.
        assertEquals(244, player.m_21205_().usesLeft());
    }

    // What starts no chain.

    @Test
    void sneakingBreaksOneLog() throws Exception {
        start();
        player.setSneaking(true);
        chop(ORIGIN);
        assertOnlyTheBrokenLogFell();
    }

    @Test
    void aToolThatIsNoAxeBreaksOneLog() throws Exception {
        start();
        player.m_150109_().hotbar[0] = new ItemStack(new Item(Set.of()), 64);
        chop(ORIGIN);
        assertOnlyTheBrokenLogFell();
    }

    @Test
    void aLoneLogTakesNoLeavesWithIt() throws Exception {
        start();
        // A lone log away from the tree, with a natural leaf directly above it.
        level.setBlock(at(8, 1, 8), ChopExample.LOG);
        level.setBlock(at(8, 2, 8), ChopExample.NATURAL_LEAVES);
        chop(at(8, 1, 8));
        assertEquals(ChopExample.NATURAL_LEAVES, level.m_8055_(at(8, 2, 8)));
        assertEquals(BlockState.AIR, level.m_8055_(at(8, 1, 8)));
    }

    @Test
    void logsWithNoLeafNearThemBreakOneLog() throws Exception {
        start();
        standing(BlockTags.f_13035_).forEach(leaf -> level.m_46953_(leaf, false, player));
        chop(ORIGIN);
        assertEquals(5, standing(BlockTags.f_13106_).size());
    }

    @Test
    void disabledBreaksOneLog() throws Exception {
        start("enabled = false");
        chop(ORIGIN);
        assertOnlyTheBrokenLogFell();
    }

    public static final class CancelsEveryBreak {
        @SubscribeEvent
        public static void cancel(BlockEvent.BreakEvent event) {
            event.setCanceled(true);
        }
    }

    @Test
    void aBreakThatAnotherHandlerCancelledFellsNothing() throws Exception {
        start();
        MinecraftForge.EVENT_BUS.register(CancelsEveryBreak.class);
        chop(ORIGIN);
        // All six logs stand: the stub game mode removes nothing once the event is cancelled, and
        // no chain follows.
        assertEquals(6, standing(BlockTags.f_13106_).size());
        assertEquals(5, standing(BlockTags.f_13035_).size());
    }

    /** Another mod's protected area that holds the canopy. */
    public static final class ProtectsLeaves {
        @SubscribeEvent
        public static void cancel(BlockEvent.BreakEvent event) {
            if (event.getState().m_204336_(BlockTags.f_13035_)) {
                event.setCanceled(true);
            }
        }
    }

    @Test
    void leavesWhoseBreakAnotherHandlerCancelsStay() throws Exception {
        start();
        MinecraftForge.EVENT_BUS.register(ProtectsLeaves.class);
        chop(ORIGIN);
        assertEquals(Set.of(), standing(BlockTags.f_13106_));
        // Every log falls but all five leaves remain, so leaf breaks also post a BreakEvent whose
        // cancellation keeps the leaf.
        assertEquals(5, standing(BlockTags.f_13035_).size());
    }

    // What the search takes.

    @Test
    void withoutDiagonalSearchTheBranchStays() throws Exception {
        start("searchDiagonally = false");
        chop(ORIGIN);
        // The branch is one step off in both x and z from (0, 4, 0), so only a diagonal search
        // reaches it.
        assertEquals(Set.of(at(-1, 4, -1)), standing(BlockTags.f_13106_));
    }

    @Test
    void withoutDownwardSearchTheLogsBelowStay() throws Exception {
        start("searchDownward = false");
        chop(at(0, 3, 0));
        // The logs below the chopped one at y 3 stay; those above it and the branch fall.
        assertEquals(Set.of(ORIGIN, at(0, 2, 0)), standing(BlockTags.f_13106_));
    }

    @Test
    void maxLogsCountsTheBrokenLog() throws Exception {
        start("maxLogs = 3");
        chop(ORIGIN);
        // The limit of three counts the chopped log at y 1, then the logs at y 2 and y 3.
        assertEquals(Set.of(at(0, 4, 0), at(0, 5, 0), at(-1, 4, -1)), standing(BlockTags.f_13106_));
    }

    @Test
    void logsInAChunkColumnThatIsNotLoadedStay() throws Exception {
        start();
        // Chunk coordinates are block coordinates shifted right by 4, so (-1, 4, -1) lies in
        // column (-1, -1) and the trunk lies in (0, 0).
        level.unloadChunk(-1, -1);
        chop(ORIGIN);
        assertEquals(Set.of(at(-1, 4, -1)), standing(BlockTags.f_13106_));
    }

    // Which leaves go.

    @Test
    void withoutLeafBreakingTheLeavesStay() throws Exception {
        start("breakLeaves = false");
        chop(ORIGIN);
        assertEquals(Set.of(), standing(BlockTags.f_13106_));
        assertEquals(5, standing(BlockTags.f_13035_).size());
    }

    @Test
    void withoutOnlyNaturalLeavesThePlacedLeafGoesToo() throws Exception {
        start("onlyNaturalLeaves = false");
        chop(ORIGIN);
        assertEquals(Set.of(), standing(BlockTags.f_13035_));
    }

    @Test
    void maxLeavesBoundsTheLeavesThatGo() throws Exception {
        start("maxLeaves = 2");
        chop(ORIGIN);
        // Two of the four natural leaves go, so three of the five leaves, the placed one included,
        // remain.
        assertEquals(3, standing(BlockTags.f_13035_).size());
    }

    // What stops the next tick's chain.

    @Test
    void switchingSlotsStopsTheChain() throws Exception {
        start();
        // Slot 1 also holds an axe, so the change of selected slot alone stops the chain.
        player.m_150109_().hotbar[1] = new ItemStack(new AxeItem(), 250);
        player.f_8941_.m_9280_(ORIGIN);
        player.m_150109_().f_35977_ = 1;
        server.tick();
        assertOnlyTheBrokenLogFell();
    }

    @Test
    void dyingStopsTheChain() throws Exception {
        start();
        player.f_8941_.m_9280_(ORIGIN);
        player.die();
        server.tick();
        assertOnlyTheBrokenLogFell();
    }

    @Test
    void changingLevelStopsTheChain() throws Exception {
        start();
        player.f_8941_.m_9280_(ORIGIN);
        player.changeLevel(new ServerLevel(server, -64, 320));
        server.tick();
        assertOnlyTheBrokenLogFell();
    }

    @Test
    void anAxeThatWearsOutStopsTheChainWithTheTopFallen() throws Exception {
        start();
        player.m_150109_().hotbar[0] = new ItemStack(new AxeItem(), 3);
        chop(ORIGIN);
        // With three uses, the chopped log takes one and the chain fells the top log and the
        // branch, then the empty stack stops it.
        assertEquals(Set.of(at(0, 2, 0), at(0, 3, 0), at(0, 4, 0)), standing(BlockTags.f_13106_));
        assertTrue(player.m_21205_().isEmpty());
    }
}
