/*
 * Fells a whole tree when a player breaks a log with an axe, by hooking the start and end of the
 * server's per-player destroyBlock. At the start it flood-fills the connected logs, requires a
 * natural leaf nearby, gathers the leaves closer to these logs than to any other log, and stores
 * the sorted lists and the selected hotbar slot in instance fields. At the end, if the first break
 * succeeded and the same slot is still held, it breaks the stored logs and leaves and clears the
 * fields. A thread-local flag makes the nested destroyBlock calls skip both hooks.
 */
package tr.cylenex.treebreaker.mixin;

import java.util.ArrayDeque;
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
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerInteractionManagerMixin {

    @Shadow protected ServerLevel level;
    @Shadow protected ServerPlayer player;

    /**
     * Calling this runs the full player break for a position, including both injections below.
     */
    @Shadow public abstract boolean destroyBlock(BlockPos pos);

    @Unique private static final int MAX_LOGS = 256;
    @Unique private static final int MAX_LEAVES = 512;
    /**
     * Half-width of the cube scanned around each log for leaves to break: an 11x11x11 cube, 1331
     * positions per log.
     */
    @Unique private static final int LEAF_BREAK_RADIUS = 5;
    @Unique private static final int LEAF_SEARCH_RADIUS = 3;
    /**
     * Half-width of the 13x13x13 cube scanned around each leaf candidate for logs of neighbouring
     * trees.
     */
    @Unique private static final int OTHER_LOG_SEARCH_RADIUS = 6;

    // Set while the mod itself is breaking blocks, so the nested destroyBlock calls are not treated as new fellings.
    @Unique
    private static final ThreadLocal<Boolean> TREEBREAKER_BREAKING =
            ThreadLocal.withInitial(() -> false);

    /**
     * Pending capture handed from the HEAD hook to the RETURN hook of the same call; an empty log
     * list means nothing is pending.
     */
    @Unique private List<BlockPos> treebreakerLogs = Collections.emptyList();
    @Unique private List<BlockPos> treebreakerLeaves = Collections.emptyList();
    @Unique private int treebreakerSlot = -1;

    @Inject(method = "destroyBlock(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"))
    private void treebreakerCapture(BlockPos origin, CallbackInfoReturnable<Boolean> cir) {
        // Nested breaks issued while felling must not start a new capture.
        if (TREEBREAKER_BREAKING.get()) return;

        // The RETURN hook clears these only when it fells, so a capture left behind by a failed
        // break is discarded here.
        treebreakerLogs = Collections.emptyList();
        treebreakerLeaves = Collections.emptyList();
        treebreakerSlot = -1;

        // Read at HEAD because by RETURN the origin block has already been removed.
        BlockState state = level.getBlockState(origin);
        ItemStack tool = player.getMainHandItem();
        if (!state.is(BlockTags.LOGS) || !(tool.getItem() instanceof AxeItem) || player.isShiftKeyDown()) {
            return;
        }

        List<BlockPos> logs = treebreakerFindConnectedLogs(origin);
        // A lone log, or logs with no non-persistent leaf within 3 blocks of any of them, is
        // broken normally.
        if (logs.size() <= 1 || !treebreakerHasNearbyLeaves(logs)) {
            return;
        }

        // Uses the full log set, origin included, so leaves around the broken log count as part of
        // this tree.
        List<BlockPos> leaves = treebreakerFindNearbyLeaves(logs);

        // The origin is broken by the vanilla call itself, so only the remaining logs are kept.
        logs.remove(origin);
        // Breaking proceeds from the highest Y downward; List.sort is stable, so equal heights
        // keep their search order.
        logs.sort(Comparator.comparingInt((BlockPos pos) -> pos.getY()).reversed());
        leaves.sort(Comparator.comparingInt((BlockPos pos) -> pos.getY()).reversed());

        treebreakerLogs = logs;
        treebreakerLeaves = leaves;
        // Recorded so a slot change before RETURN cancels the felling.
        treebreakerSlot = player.getInventory().getSelectedSlot();
    }

    @Inject(method = "destroyBlock(Lnet/minecraft/core/BlockPos;)Z", at = @At("RETURN"))
    private void treebreakerFell(BlockPos origin, CallbackInfoReturnable<Boolean> cir) {
        // A false return value means the origin was not broken, so the tree is left standing.
        if (TREEBREAKER_BREAKING.get() || !cir.getReturnValueZ() || treebreakerLogs.isEmpty()) return;

        if (!player.isAlive() || player.getInventory().getSelectedSlot() != treebreakerSlot) {
            return;
        }

        TREEBREAKER_BREAKING.set(true);

        try {
            for (BlockPos pos : treebreakerLogs) {
                // Stops as soon as the main hand no longer holds an axe, for example when it
                // breaks partway through.
                if (!(player.getMainHandItem().getItem() instanceof AxeItem)) break;
                // Re-checked because the block may have changed since the capture.
                if (!level.getBlockState(pos).is(BlockTags.LOGS)) continue;
                destroyBlock(pos);
            }

            for (BlockPos pos : treebreakerLeaves) {
                BlockState state = level.getBlockState(pos);
                if (treebreakerIsBreakableLeaf(state)) {
                    // Leaves are removed by the level with drops, not through the player's game
                    // mode.
                    level.destroyBlock(pos, true, player);
                }
            }
        } finally {
            // remove() drops the thread's value; the next get() falls back to the initial false.
            TREEBREAKER_BREAKING.remove();
            treebreakerLogs = Collections.emptyList();
            treebreakerLeaves = Collections.emptyList();
            treebreakerSlot = -1;
        }
    }

    @Unique
    private List<BlockPos> treebreakerFindConnectedLogs(BlockPos origin) {
        // Breadth-first search; non-log positions are marked visited but not expanded, so the fill
        // spreads only through logs.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> logs = new ArrayList<>();

        queue.add(origin);
        visited.add(origin);

        // Stops once 256 logs are found, ignoring anything still queued.
        while (!queue.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos current = queue.removeFirst();
            // Unloaded or out-of-bounds positions are skipped, so the search loads no chunks.
            if (!treebreakerIsSearchable(current)) continue;

            BlockState state = level.getBlockState(current);
            if (!state.is(BlockTags.LOGS)) continue;

            logs.add(current);

            // All 26 neighbours, so logs that touch only at an edge or corner still join.
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;

                        BlockPos next = current.offset(x, y, z).immutable();
                        if (visited.add(next)) {
                            queue.addLast(next);
                        }
                    }
                }
            }
        }

        return logs;
    }

    @Unique
    private boolean treebreakerHasNearbyLeaves(List<BlockPos> logs) {
        // Returns on the first breakable leaf found within the 7x7x7 cube of any log.
        for (BlockPos log : logs) {
            for (int x = -LEAF_SEARCH_RADIUS; x <= LEAF_SEARCH_RADIUS; x++) {
                for (int y = -LEAF_SEARCH_RADIUS; y <= LEAF_SEARCH_RADIUS; y++) {
                    for (int z = -LEAF_SEARCH_RADIUS; z <= LEAF_SEARCH_RADIUS; z++) {
                        BlockPos pos = log.offset(x, y, z);
                        if (!treebreakerIsSearchable(pos)) continue;

                        BlockState state = level.getBlockState(pos);
                        if (treebreakerIsBreakableLeaf(state)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Unique
    private List<BlockPos> treebreakerFindNearbyLeaves(List<BlockPos> logs) {
        Set<BlockPos> felledLogs = new HashSet<>(logs);
        // Shared across all logs so overlapping cubes check each position once.
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> leaves = new ArrayList<>();

        for (BlockPos log : logs) {
            if (leaves.size() >= MAX_LEAVES) break;

            for (int x = -LEAF_BREAK_RADIUS; x <= LEAF_BREAK_RADIUS; x++) {
                for (int y = -LEAF_BREAK_RADIUS; y <= LEAF_BREAK_RADIUS; y++) {
                    for (int z = -LEAF_BREAK_RADIUS; z <= LEAF_BREAK_RADIUS; z++) {
                        // This break only leaves the z loop; the later y and x passes hit the same
                        // check and exit at once.
                        if (leaves.size() >= MAX_LEAVES) break;

                        BlockPos pos = log.offset(x, y, z).immutable();
                        if (!visited.add(pos)) continue;

                        if (!treebreakerIsSearchable(pos)) continue;

                        BlockState state = level.getBlockState(pos);
                        if (treebreakerIsBreakableLeaf(state)
                                && treebreakerBelongsToFelledTree(pos, felledLogs)) {
                            leaves.add(pos);
                        }
                    }
                }
            }
        }

        return leaves;
    }

    @Unique
    private boolean treebreakerBelongsToFelledTree(BlockPos leafPos, Set<BlockPos> felledLogs) {
        int nearestFelledLog = treebreakerNearestLogDistance(leafPos, felledLogs);
        int nearestOtherLog = treebreakerNearestOtherLogDistance(leafPos, felledLogs);

        // Strict comparison: a leaf 2 from a felled log and 3 from another tree's log is taken,
        // while a tie at 3 and 3 is left. With no other log in range, the other distance stays
        // Integer.MAX_VALUE and any leaf qualifies.
        return nearestFelledLog < nearestOtherLog;
    }

    @Unique
    private int treebreakerNearestLogDistance(BlockPos leafPos, Set<BlockPos> logs) {
        // Linear scan over up to 256 logs for each leaf candidate.
        int nearest = Integer.MAX_VALUE;

        for (BlockPos log : logs) {
            nearest = Math.min(nearest, treebreakerManhattanDistance(leafPos, log));
        }

        return nearest;
    }

    @Unique
    private int treebreakerNearestOtherLogDistance(BlockPos leafPos, Set<BlockPos> felledLogs) {
        int nearest = Integer.MAX_VALUE;

        for (int x = -OTHER_LOG_SEARCH_RADIUS; x <= OTHER_LOG_SEARCH_RADIUS; x++) {
            for (int y = -OTHER_LOG_SEARCH_RADIUS; y <= OTHER_LOG_SEARCH_RADIUS; y++) {
                for (int z = -OTHER_LOG_SEARCH_RADIUS; z <= OTHER_LOG_SEARCH_RADIUS; z++) {
                    BlockPos candidate = leafPos.offset(x, y, z).immutable();
                    int distance = treebreakerManhattanDistance(leafPos, candidate);

                    // Felled logs are excluded, and positions no closer than the best found so far
                    // are skipped before any block lookup.
                    if (felledLogs.contains(candidate) || distance >= nearest) continue;
                    if (!treebreakerIsSearchable(candidate)) continue;

                    BlockState state = level.getBlockState(candidate);
                    if (state.is(BlockTags.LOGS)) {
                        nearest = distance;
                    }
                }
            }
        }

        return nearest;
    }

    @Unique
    private int treebreakerManhattanDistance(BlockPos first, BlockPos second) {
        return Math.abs(first.getX() - second.getX())
                + Math.abs(first.getY() - second.getY())
                + Math.abs(first.getZ() - second.getZ());
    }

    @Unique
    private boolean treebreakerIsBreakableLeaf(BlockState state) {
        // Leaves marked persistent are left alone; leaf-tagged blocks without that property count
        // as breakable.
        return state.is(BlockTags.LEAVES)
                && (!state.hasProperty(BlockStateProperties.PERSISTENT)
                || !state.getValue(BlockStateProperties.PERSISTENT));
    }

    @Unique
    private boolean treebreakerIsSearchable(BlockPos pos) {
        // Checks the build height, then whether the chunk is loaded; blockToSectionCoord turns a
        // block coordinate into a chunk coordinate, so x = -1 maps to chunk -1 and x = 16 to chunk
        // 1.
        return level.isInWorldBounds(pos)
                && level.hasChunk(
                SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ())
        );
    }
}
