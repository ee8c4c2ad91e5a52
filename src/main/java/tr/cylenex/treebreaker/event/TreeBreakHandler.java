/*
 * Handles block-break events for players holding an AxeItem. When the broken block is in tag
 * f_13106_, it collects the vertical column of such blocks through the hit position and can
 * require leaves nearby. It can also gather leaves that sit closer to this column than to any
 * other log. The work is then scheduled on the server executor, where fellTree breaks the
 * remaining blocks top-down. A thread-local flag makes the break events raised by the chain itself
 * return early from onBlockBreak.
 */
package tr.cylenex.treebreaker.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import tr.cylenex.treebreaker.config.TreeBreakerConfig;

public final class TreeBreakHandler {

    // Radius around each log that is checked for leaves before felling.
    private static final int LEAF_SEARCH_RADIUS = 3;
    /**
     * Half-width of the cube scanned around each leaf for logs outside the felled set: 13x13x13 =
     * 2197 cells per candidate leaf.
     */
    private static final int OTHER_LOG_SEARCH_RADIUS = 6;
    /**
     * Set only while fellTree runs. Break events posted during the chain see true and return at
     * once instead of starting another chain. remove() restores the initial false.
     */
    private static final ThreadLocal<Boolean> CHAIN_BREAKING = ThreadLocal.withInitial(() -> false);

    private TreeBreakHandler() {
    }

    /**
     * LOWEST priority lets every other handler run first. A cancellation they make is seen by the
     * isCanceled check.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || CHAIN_BREAKING.get() || !TreeBreakerConfig.ENABLED.get()) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer player)
                || !event.getState().m_204336_(BlockTags.f_13106_)) {
            return;
        }

        ItemStack tool = player.m_21205_();
        // && binds tighter than ||, so this returns when the held item is not an axe, or when the
        // sneak option is on and m_6144_ is true.
        if (!isAxe(tool) || TreeBreakerConfig.SNEAK_TO_DISABLE.get() && player.m_6144_()) {
            return;
        }

        BlockPos origin = event.getPos().m_7949_();
        List<BlockPos> connectedLogs = findConnectedLogs(level, origin);
        // A size of 1 is just the broken block itself, so there is nothing to chain.
        if (connectedLogs.size() <= 1) {
            return;
        }
        if (TreeBreakerConfig.REQUIRE_LEAVES.get() && !hasNearbyLeaves(level, connectedLogs)) {
            return;
        }

        List<BlockPos> connectedLeaves = TreeBreakerConfig.BREAK_LEAVES.get()
                ? findNearbyLeaves(level, connectedLogs)
                : Collections.emptyList();

        // The origin is left to the normal break. It appears once because of the visited set.
        connectedLogs.remove(origin);
        // Highest Y first, so a column at y 60..70 is broken from 70 down to 60. List.sort is
        // stable, so equal heights keep their search order.
        connectedLogs.sort(Comparator.comparingInt((BlockPos pos) -> pos.m_123342_()).reversed());
        connectedLeaves.sort(Comparator.comparingInt((BlockPos pos) -> pos.m_123342_()).reversed());

        // Captured now and compared in fellTree. If the value changes before the task runs, the
        // chain is dropped.
        int selectedSlot = player.m_150109_().f_35977_;
        // Defer the chain so vanilla finishes breaking the original block first.
        level.m_7654_().execute(() -> fellTree(
                level, player, origin, connectedLogs, connectedLeaves, selectedSlot));
    }

    /**
     * Runs later on the server thread. The lists were computed at event time, so each block is
     * re-checked against the current world.
     */
    private static void fellTree(ServerLevel level, ServerPlayer player, BlockPos origin,
            List<BlockPos> logs, List<BlockPos> leaves, int selectedSlot) {
        // If a tagged block is still at the origin, the original break did not happen, so no chain
        // follows.
        if (!player.m_6084_()
                || player.m_150109_().f_35977_ != selectedSlot
                || level.m_8055_(origin).m_204336_(BlockTags.f_13106_)) {
            return;
        }

        // try/finally clears the flag even if a break throws, so later events on this thread are
        // not ignored.
        CHAIN_BREAKING.set(true);
        try {
            for (BlockPos pos : logs) {
                // Re-read every step, so the loop stops as soon as the held item is no longer an
                // AxeItem. The remaining logs are left standing.
                ItemStack currentTool = player.m_21205_();
                if (!isAxe(currentTool)) {
                    break;
                }
                // Another mod or a chain reaction may have already removed the
                // block; skip it in that case.
                if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                    player.f_8941_.m_9280_(pos);
                }
            }

            // Read again at fell time. If leaves were disabled at event time, the list is already
            // empty.
            if (TreeBreakerConfig.BREAK_LEAVES.get()) {
                for (BlockPos pos : leaves) {
                    BlockState leaf = level.m_8055_(pos);
                    // The break event is posted first, so protection and permission handlers can
                    // keep the leaf.
                    if (isBreakableLeaf(leaf) && !MinecraftForge.EVENT_BUS.post(
                            new BlockEvent.BreakEvent(level, pos, leaf, player))) {
                        level.m_46953_(pos, true, player);
                    }
                }
            }
        } finally {
            CHAIN_BREAKING.remove();
        }
    }

    /**
     * Only the single column straight through the origin is searched, not side neighbours.
     */
    private static List<BlockPos> findConnectedLogs(ServerLevel level, BlockPos origin) {
        int limit = TreeBreakerConfig.MAX_LOGS.get();
        // Mid/top chopping also harvests segments below the player's hit.
        int minimumY = TreeBreakerConfig.SEARCH_DOWNWARD.get()
                ? level.m_141937_()
                : origin.m_123342_();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> logs = new ArrayList<>();

        // Collect the vertical column upward from the origin, then downward below it.
        collectVerticalLogs(level, origin, 1, minimumY, limit, visited, logs);
        collectVerticalLogs(level, origin.m_7495_(), -1, minimumY, limit, visited, logs);
        return logs;
    }

    private static void collectVerticalLogs(ServerLevel level, BlockPos start, int stepY,
            int minimumY, int limit, Set<BlockPos> visited, List<BlockPos> logs) {
        BlockPos current = start.m_7949_();
        // Stops at the first block that is outside the height range or not in the tag, so a gap
        // ends the column.
        while (logs.size() < limit
                && current.m_123342_() >= minimumY
                && isSearchable(level, current, minimumY)
                && level.m_8055_(current).m_204336_(BlockTags.f_13106_)) {
            // A position already recorded is not added again, but the walk still moves on past it.
            if (visited.add(current)) {
                logs.add(current);
            }
            current = current.m_7918_(0, stepY, 0).m_7949_();
        }
    }

    /**
     * Scans a 7x7x7 cube (343 cells) around each log and returns on the first breakable leaf
     * found. With no match anywhere, every cube is scanned in full.
     */
    private static boolean hasNearbyLeaves(ServerLevel level, List<BlockPos> logs) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (BlockPos log : logs) {
            for (int x = -LEAF_SEARCH_RADIUS; x <= LEAF_SEARCH_RADIUS; x++) {
                for (int y = -LEAF_SEARCH_RADIUS; y <= LEAF_SEARCH_RADIUS; y++) {
                    for (int z = -LEAF_SEARCH_RADIUS; z <= LEAF_SEARCH_RADIUS; z++) {
                        cursor.m_122178_(log.m_123341_() + x, log.m_123342_() + y, log.m_123343_() + z);
                        // The world minimum is used here, not the log search minimum, so leaves
                        // below the origin count even when downward search is off.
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
     * Cubes around neighbouring logs overlap. The shared visited set means each cell is judged
     * only once, and the list can still be cut short by the limit.
     */
    private static List<BlockPos> findNearbyLeaves(ServerLevel level, List<BlockPos> logs) {
        int radius = TreeBreakerConfig.LEAF_BREAK_RADIUS.get();
        int limit = TreeBreakerConfig.MAX_LEAVES.get();
        Set<BlockPos> felledLogs = new HashSet<>(logs);
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> leaves = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (BlockPos log : logs) {
            if (leaves.size() >= limit) {
                break;
            }

            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    // The limit check sits only in the z loop, so once it is reached the outer
                    // loops spin without work and the log loop breaks at the next log.
                    for (int z = -radius; z <= radius && leaves.size() < limit; z++) {
                        cursor.m_122178_(
                                log.m_123341_() + x,
                                log.m_123342_() + y,
                                log.m_123343_() + z);
                        BlockPos leafPos = cursor.m_7949_();
                        // A cell is marked visited before any test. A rejected cell is not tried
                        // again from another log, and the later tests would give the same answer
                        // there.
                        if (!visited.add(leafPos)
                                || !isSearchable(level, leafPos, level.m_141937_())
                                || !isBreakableLeaf(level.m_8055_(leafPos))
                                || !belongsToFelledTree(level, leafPos, felledLogs)) {
                            continue;
                        }
                        leaves.add(leafPos);
                    }
                }
            }
        }
        return leaves;
    }

    /**
     * Strict less-than: a leaf 2 from a felled log and 2 from another log is kept. If no other log
     * is within range, the other distance is Integer.MAX_VALUE, so the felled tree wins.
     */
    private static boolean belongsToFelledTree(ServerLevel level, BlockPos leafPos,
            Set<BlockPos> felledLogs) {
        int nearestFelledLog = nearestLogDistance(leafPos, felledLogs);
        int nearestOtherLog = nearestOtherLogDistance(level, leafPos, felledLogs);
        return nearestFelledLog < nearestOtherLog;
    }

    /**
     * Linear over all felled logs for each candidate leaf, at up to MAX_LOGS comparisons each.
     */
    private static int nearestLogDistance(BlockPos leafPos, Set<BlockPos> logs) {
        int nearest = Integer.MAX_VALUE;
        for (BlockPos log : logs) {
            nearest = Math.min(nearest, manhattanDistance(leafPos, log));
        }
        return nearest;
    }

    private static int nearestOtherLogDistance(ServerLevel level, BlockPos leafPos, Set<BlockPos> felledLogs) {
        int nearest = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Only the cube is searched. A log 7 blocks away along one axis is missed, though cube
        // corners at distance 18 are checked.
        for (int x = -OTHER_LOG_SEARCH_RADIUS; x <= OTHER_LOG_SEARCH_RADIUS; x++) {
            for (int y = -OTHER_LOG_SEARCH_RADIUS; y <= OTHER_LOG_SEARCH_RADIUS; y++) {
                for (int z = -OTHER_LOG_SEARCH_RADIUS; z <= OTHER_LOG_SEARCH_RADIUS; z++) {
                    cursor.m_122178_(
                            leafPos.m_123341_() + x,
                            leafPos.m_123342_() + y,
                            leafPos.m_123343_() + z);
                    BlockPos candidate = cursor.m_7949_();
                    int distance = manhattanDistance(leafPos, candidate);
                    // The cheap set and distance tests come before the world lookup, so once a
                    // near log is found, farther cells skip the state read.
                    if (!felledLogs.contains(candidate)
                            && distance < nearest
                            && isSearchable(level, candidate, level.m_141937_())
                            && level.m_8055_(candidate).m_204336_(BlockTags.f_13106_)) {
                        nearest = distance;
                    }
                }
            }
        }
        return nearest;
    }

    private static int manhattanDistance(BlockPos first, BlockPos second) {
        return Math.abs(first.m_123341_() - second.m_123341_())
                + Math.abs(first.m_123342_() - second.m_123342_())
                + Math.abs(first.m_123343_() - second.m_123343_());
    }

    /**
     * Blocks in tag f_13035_ are accepted when the option is off. When it is on, they are accepted
     * only if they lack the f_61447_ property or it is false.
     */
    private static boolean isBreakableLeaf(BlockState state) {
        if (!state.m_204336_(BlockTags.f_13035_)) {
            return false;
        }
        return !TreeBreakerConfig.ONLY_NATURAL_LEAVES.get()
                || !state.m_61138_(BlockStateProperties.f_61447_)
                || !state.m_61143_(BlockStateProperties.f_61447_);
    }

    private static boolean isAxe(ItemStack stack) {
        return stack.m_41720_() instanceof AxeItem;
    }

    /**
     * Y must lie in [minimumY, m_151558_) and m_7232_ must pass for the SectionPos.m_123171_
     * values of x and z. Callers skip the state read when this is false.
     */
    private static boolean isSearchable(ServerLevel level, BlockPos pos, int minimumY) {
        return pos.m_123342_() >= minimumY
                && pos.m_123342_() < level.m_151558_()
                && level.m_7232_(
                        SectionPos.m_123171_(pos.m_123341_()),
                        SectionPos.m_123171_(pos.m_123343_()));
    }
}
