/*
 * Declares the mod's common settings on one shared builder and builds them into SPEC, which
 * KokKiranMod registers. The handler reads each value through get() at the point of use and never
 * caches it. Static fields initialise in declaration order, so every define call runs before SPEC
 * is built.
 */
package tr.cylenex.kokkiran.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class KokKiranConfig {
    /**
     * Each define call below adds its entry to this builder; a value declared after SPEC would not
     * be part of it.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Enables or disables TreeBreaker.")
            .define("enabled", true);

    public static final ForgeConfigSpec.BooleanValue SNEAK_TO_DISABLE = BUILDER
            .comment("Lets sneaking players break only one block normally.")
            .define("sneakToDisable", true);

    public static final ForgeConfigSpec.BooleanValue REQUIRE_LEAVES = BUILDER
            .comment("Requires nearby leaves to avoid breaking log structures by mistake.")
            .define("requireLeaves", true);

    public static final ForgeConfigSpec.BooleanValue SEARCH_DIAGONALLY = BUILDER
            .comment("Finds diagonally connected logs, such as acacia branches.")
            .define("searchDiagonally", true);

    public static final ForgeConfigSpec.BooleanValue SEARCH_DOWNWARD = BUILDER
            .comment("Finds connected logs below the broken block when chopping from the middle or top.")
            .define("searchDownward", true);

    public static final ForgeConfigSpec.BooleanValue BREAK_LEAVES = BUILDER
            .comment("Breaks nearby leaves after the tree is felled.")
            .define("breakLeaves", true);

    public static final ForgeConfigSpec.BooleanValue ONLY_NATURAL_LEAVES = BUILDER
            .comment("Keeps persistent leaves placed by players.")
            .define("onlyNaturalLeaves", true);

    /**
     * Accepted range is 2 to 2048. The search stops once this many positions are collected, and
     * the broken block counts toward the total.
     */
    public static final ForgeConfigSpec.IntValue MAX_LOGS = BUILDER
            .comment("Maximum number of logs that can be broken at once.")
            .defineInRange("maxLogs", 256, 2, 2048);

    /**
     * A radius r scans a cube of side 2r+1 around each log, so the default 5 covers 11x11x11 =
     * 1331 positions per log.
     */
    public static final ForgeConfigSpec.IntValue LEAF_BREAK_RADIUS = BUILDER
            .comment("Block radius around logs to search for leaves to break.")
            .defineInRange("leafBreakRadius", 5, 1, 12);

    /**
     * Zero is allowed and leaves the leaf list empty even when breakLeaves is on, because the
     * per-log limit check stops the scan at once.
     */
    public static final ForgeConfigSpec.IntValue MAX_LEAVES = BUILDER
            .comment("Maximum number of leaves that can be broken at once.")
            .defineInRange("maxLeaves", 512, 0, 4096);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private KokKiranConfig() {
    }
}
