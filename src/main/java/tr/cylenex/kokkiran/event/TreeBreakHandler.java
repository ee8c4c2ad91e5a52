/*
 * Turns one player break of a block carrying the tag f_13106_ into breaking the whole connected
 * group. onBlockBreak checks the config, the player and the held item, then gathers connected
 * positions with a breadth-first search. It can also require and collect nearby leaves before
 * handing fellTree to the server through execute. fellTree rechecks that nothing has changed,
 * breaks the remaining positions through player.f_8941_, then removes leaves after posting a break
 * event for each. CHAIN_BREAKING is the only shared state.
 */
package tr.cylenex.kokkiran.event;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import tr.cylenex.kokkiran.KokKiranMod;
import tr.cylenex.kokkiran.config.KokKiranConfig;

@Mod.EventBusSubscriber(modid = KokKiranMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TreeBreakHandler {
    /**
     * This fixed radius is for the leaf presence check only and is separate from leafBreakRadius.
     * A value of 3 scans a 7x7x7 cube around each log.
     */
    private static final int LEAF_SEARCH_RADIUS = 3;
    // Set while the mod itself breaks blocks, so those breaks don't start another chain.
    private static final ThreadLocal<Boolean> CHAIN_BREAKING = ThreadLocal.withInitial(() -> false);

    private TreeBreakHandler() {
    }

    /**
     * LOWEST priority lets other handlers cancel the event first, and the isCanceled check then
     * leaves canceled breaks alone.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || CHAIN_BREAKING.get() || !KokKiranConfig.ENABLED.get()) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        BlockState state = event.getState();
        if (!state.m_204336_(BlockTags.f_13106_)) {
            return;
        }

        ItemStack tool = player.m_21205_();
        // && binds tighter than ||. The method returns when the held item lacks the tag f_271207_,
        // or when sneakToDisable is on and m_6144_ is true.
        if (!tool.m_204117_(ItemTags.f_271207_) || KokKiranConfig.SNEAK_TO_DISABLE.get() && player.m_6144_()) {
            return;
        }

        BlockPos origin = event.getPos().m_7949_();
        List<BlockPos> connectedLogs = findConnectedLogs(level, origin);
        // When only the broken block itself is found, the size is 1 and there is nothing extra to
        // fell. Origin is still in the list here, so leaves near it alone satisfy requireLeaves.
        if (connectedLogs.size() <= 1 || KokKiranConfig.REQUIRE_LEAVES.get() && !hasNearbyLeaves(level, connectedLogs)) {
            return;
        }

        // Leaves are gathered now, while the logs still stand, around every log including origin.
        List<BlockPos> connectedLeaves = KokKiranConfig.BREAK_LEAVES.get()
                ? findNearbyLeaves(level, connectedLogs)
                : new ArrayList<>();
        // Origin is removed only after the leaf scan, so the scan still covers it. The player's
        // own break handles that block.
        connectedLogs.remove(origin);
        // Sorting by m_123342_ descending breaks the highest positions first; for example, values
        // 64, 70 and 67 become 70, 67, 64.
        connectedLogs.sort(Comparator.comparingInt(BlockPos::m_123342_).reversed());
        connectedLeaves.sort(Comparator.comparingInt(BlockPos::m_123342_).reversed());

        // The slot is captured so fellTree can give up if the player has switched slots before it
        // runs.
        int selectedSlot = player.m_150109_().f_35977_;
        // Deferred to the next server tick so the original block break finishes first.
        level.m_7654_().execute(() -> fellTree(level, player, origin, connectedLogs, connectedLeaves, selectedSlot));
    }

    private static void fellTree(ServerLevel level, ServerPlayer player, BlockPos origin, List<BlockPos> logs,
                                 List<BlockPos> leaves, int selectedSlot) {
        // Gives up if the player is no longer m_6084_, is in another level or has changed slot. It
        // also gives up if origin still holds a tagged block, which means the original break did
        // not happen.
        if (!player.m_6084_() || player.m_9236_() != level || player.m_150109_().f_35977_ != selectedSlot
                || level.m_8055_(origin).m_204336_(BlockTags.f_13106_)) {
            return;
        }

        CHAIN_BREAKING.set(true);
        try {
            for (BlockPos pos : logs) {
                ItemStack currentTool = player.m_21205_();
                // The held item is checked again before each position, so the loop stops once it
                // no longer carries the tag.
                if (!currentTool.m_204117_(ItemTags.f_271207_)) {
                    break;
                }
                // Positions that have lost the tag since the search are skipped.
                if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                    player.f_8941_.m_9280_(pos);
                }
            }

            // The config is read again here, so the value at run time decides whether any leaves
            // are removed.
            if (KokKiranConfig.BREAK_LEAVES.get()) {
                for (BlockPos pos : leaves) {
                    BlockState leaf = level.m_8055_(pos);
                    // The break event is posted first, so protection handlers can keep the leaf.
                    if (isBreakableLeaf(leaf)
                            && !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, leaf, player))) {
                        level.m_46953_(pos, true, player);
                    }
                }
            }
        } finally {
            // remove() drops this thread's entry, so the next get() returns the initial false,
            // even after an exception.
            CHAIN_BREAKING.remove();
        }
    }

    /**
     * Breadth-first search that returns tagged positions in the order found, origin first. It ends
     * when the queue empties or the limit is reached, so with maxLogs 256 it returns at most 256
     * positions.
     */
    private static List<BlockPos> findConnectedLogs(ServerLevel level, BlockPos origin) {
        int limit = KokKiranConfig.MAX_LOGS.get();
        boolean diagonal = KokKiranConfig.SEARCH_DIAGONALLY.get();
        // Without searchDownward the floor is origin's own y, so only blocks at or above the
        // broken one are reached.
        int minimumY = KokKiranConfig.SEARCH_DOWNWARD.get()
                ? level.m_141937_()
                : origin.m_123342_();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> logs = new ArrayList<>();

        queue.add(origin);
        // Positions are marked as visited when queued, not when taken, so each is queued at most
        // once even when several neighbours share it.
        visited.add(origin);

        while (!queue.isEmpty() && logs.size() < limit) {
            BlockPos current = queue.removeFirst();
            // Positions that are untagged or fail isSearchable are taken from the queue but not
            // expanded, so the search never passes through them.
            if (!isSearchable(level, current, minimumY) || !level.m_8055_(current).m_204336_(BlockTags.f_13106_)) {
                continue;
            }

            logs.add(current);

            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        // The distance is 1 for the 6 face neighbours, 2 for the 12 edge
                        // neighbours and 3 for the 8 corner neighbours. Without searchDiagonally
                        // only distance 1 is kept; with it, all 26 are kept.
                        int distance = Math.abs(x) + Math.abs(y) + Math.abs(z);
                        if (distance == 0 || !diagonal && distance != 1) {
                            continue;
                        }

                        BlockPos next = current.m_7918_(x, y, z).m_7949_();
                        // Positions below the floor are dropped before being marked; visited.add
                        // returns false for one already seen.
                        if (next.m_123342_() < minimumY || !visited.add(next)) {
                            continue;
                        }

                        queue.addLast(next);
                    }
                }
            }
        }

        return logs;
    }

    /**
     * Returns at the first qualifying leaf, so a tree with leaves near its first logs is cheap.
     * With no leaf at all it reads up to 343 positions per log.
     */
    private static boolean hasNearbyLeaves(ServerLevel level, List<BlockPos> logs) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (BlockPos log : logs) {
            for (int x = -LEAF_SEARCH_RADIUS; x <= LEAF_SEARCH_RADIUS; x++) {
                for (int y = -LEAF_SEARCH_RADIUS; y <= LEAF_SEARCH_RADIUS; y++) {
                    for (int z = -LEAF_SEARCH_RADIUS; z <= LEAF_SEARCH_RADIUS; z++) {
                        cursor.m_122178_(log.m_123341_() + x, log.m_123342_() + y, log.m_123343_() + z);
                        if (isSearchable(level, cursor, level.m_141937_())
                                && isBreakableLeaf(level.m_8055_(cursor))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The shared visited set stops overlapping cubes from adding a position twice. The checks per
     * log and in the z loop stop the scan once maxLeaves positions are held.
     */
    private static List<BlockPos> findNearbyLeaves(ServerLevel level, List<BlockPos> logs) {
        int radius = KokKiranConfig.LEAF_BREAK_RADIUS.get();
        int limit = KokKiranConfig.MAX_LEAVES.get();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> leaves = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (BlockPos log : logs) {
            if (leaves.size() >= limit) {
                break;
            }

            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius && leaves.size() < limit; z++) {
                        cursor.m_122178_(log.m_123341_() + x, log.m_123342_() + y, log.m_123343_() + z);
                        // leafPos is stored rather than the cursor, because the cursor is
                        // overwritten on every step.
                        BlockPos leafPos = cursor.m_7949_();
                        // Positions are marked as visited before the leaf test, so a position that
                        // is not a leaf is also read only once across all logs.
                        if (!visited.add(leafPos) || !isSearchable(level, leafPos, level.m_141937_())) {
                            continue;
                        }
                        if (isBreakableLeaf(level.m_8055_(leafPos))) {
                            leaves.add(leafPos);
                        }
                    }
                }
            }
        }

        return leaves;
    }

    /**
     * A block qualifies if it carries the tag f_13035_. When onlyNaturalLeaves is on, it must also
     * lack the property f_61447_ or have it set to false; with the option off, any tagged block
     * qualifies.
     */
    private static boolean isBreakableLeaf(BlockState state) {
        if (!state.m_204336_(BlockTags.f_13035_)) {
            return false;
        }
        return !KokKiranConfig.ONLY_NATURAL_LEAVES.get()
                || !state.m_61138_(BlockStateProperties.f_61447_)
                || !state.m_61143_(BlockStateProperties.f_61447_);
    }

    /**
     * Every block read in the searches passes this check first. The caller supplies the lower y
     * bound, and the upper bound and the m_7232_ test on the section x and z come from the level.
     */
    private static boolean isSearchable(ServerLevel level, BlockPos pos, int minimumY) {
        return pos.m_123342_() >= minimumY && pos.m_123342_() < level.m_151558_()
                && level.m_7232_(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
    }
}
