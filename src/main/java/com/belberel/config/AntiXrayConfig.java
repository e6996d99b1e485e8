/*
 * Holds every setting as public mutable fields that Gson fills from the JSON file and writes back
 * to it. The field initializers are the defaults for a new file and for keys absent from an
 * existing one. Ranges are not enforced here: AntiXrayConfigManager clamps revealDistance to
 * 1..32, refreshIntervalTicks to at least 5, maxChunkScansPerTick to 1..16 and
 * maxBlockChangesPerTick to 32..32768 after each load.
 */
package com.belberel.config;

import java.util.ArrayList;
import java.util.List;

public final class AntiXrayConfig {
    public boolean enabled = true;

    /**
     * Reveal distance for real protected ores.
     */
    public int revealDistance = 6;

    /**
     * Interval in ticks between ore/block reveal checks.
     */
    public int refreshIntervalTicks = 5;

    /**
     * Maximum chunks scanned per tick.
     */
    public int maxChunkScansPerTick = 12;

    /**
     * Upper cap on block changes per tick.
     */
    public int maxBlockChangesPerTick = 8192;

    /**
     * Core Anti Xray++ protections.
     */
    public boolean obfuscateOres = true;
    /**
     * These toggles are separate from protectedBlocks, whose default list also names containers
     * and spawners alongside the ores.
     */
    public boolean obfuscateContainers = true;
    public boolean obfuscateSpawners = true;

    /**
     * Applies settings to Paper's anti-xray for the loaded worlds at startup.
     */
    public boolean autoConfigurePaperAntiXray = true;

    /**
     * Paper anti-xray engine mode.
     */
    public int paperEngineMode = 2;

    /**
     * Adds air to Paper's hidden block list.
     */
    public boolean addAirToPaperHiddenBlocks = true;

    /**
     * Whether chunk packet obfuscation requires ProtocolLib.
     */
    public boolean requireProtocolLibForChunkPackets = false;

    /**
     * Editable list of protected block material names.
     */
    public List<String> protectedBlocks = defaults();

    /**
     * Replacement visual used for covered ores/containers/spawners.
     */
    public ReplacementMode replacementMode = ReplacementMode.SMART;

    /**
     * Enables debug logging.
     */
    public boolean debugMode = false;

    /**
     * Builds a new mutable list on each call, so the field default and the manager's fallback for
     * an empty list never share one instance. The names must match Bukkit Material constants; the
     * manager drops any the running server does not know.
     */
    public static List<String> defaults() {
        List<String> blocks = new ArrayList<>();

        // Each ore appears in both its stone and its deepslate form, and Nether ores and ancient
        // debris follow.
        blocks.add("COAL_ORE");
        blocks.add("DEEPSLATE_COAL_ORE");
        blocks.add("COPPER_ORE");
        blocks.add("DEEPSLATE_COPPER_ORE");
        blocks.add("IRON_ORE");
        blocks.add("DEEPSLATE_IRON_ORE");
        blocks.add("GOLD_ORE");
        blocks.add("DEEPSLATE_GOLD_ORE");
        blocks.add("REDSTONE_ORE");
        blocks.add("DEEPSLATE_REDSTONE_ORE");
        blocks.add("LAPIS_ORE");
        blocks.add("DEEPSLATE_LAPIS_ORE");
        blocks.add("DIAMOND_ORE");
        blocks.add("DEEPSLATE_DIAMOND_ORE");
        blocks.add("EMERALD_ORE");
        blocks.add("DEEPSLATE_EMERALD_ORE");
        blocks.add("NETHER_GOLD_ORE");
        blocks.add("NETHER_QUARTZ_ORE");
        blocks.add("ANCIENT_DEBRIS");

        // Storage and furnace-type blocks whose contents or placement would reveal bases.
        blocks.add("CHEST");
        blocks.add("TRAPPED_CHEST");
        blocks.add("BARREL");
        blocks.add("HOPPER");
        blocks.add("FURNACE");
        blocks.add("BLAST_FURNACE");
        blocks.add("SMOKER");
        blocks.add("DISPENSER");
        blocks.add("DROPPER");

        // Besides spawners, this group holds vaults, suspicious sand and gravel, and reinforced
        // deepslate.
        blocks.add("SPAWNER");
        blocks.add("TRIAL_SPAWNER");
        blocks.add("VAULT");
        blocks.add("SUSPICIOUS_SAND");
        blocks.add("SUSPICIOUS_GRAVEL");
        blocks.add("REINFORCED_DEEPSLATE");

        // Adds 17 names: the plain shulker box and the sixteen dyed colours.
        addShulkerBoxes(blocks);
        return blocks;
    }

    private static void addShulkerBoxes(List<String> blocks) {
        blocks.add("SHULKER_BOX");
        blocks.add("WHITE_SHULKER_BOX");
        blocks.add("ORANGE_SHULKER_BOX");
        blocks.add("MAGENTA_SHULKER_BOX");
        blocks.add("LIGHT_BLUE_SHULKER_BOX");
        blocks.add("YELLOW_SHULKER_BOX");
        blocks.add("LIME_SHULKER_BOX");
        blocks.add("PINK_SHULKER_BOX");
        blocks.add("GRAY_SHULKER_BOX");
        blocks.add("LIGHT_GRAY_SHULKER_BOX");
        blocks.add("CYAN_SHULKER_BOX");
        blocks.add("PURPLE_SHULKER_BOX");
        blocks.add("BLUE_SHULKER_BOX");
        blocks.add("BROWN_SHULKER_BOX");
        blocks.add("GREEN_SHULKER_BOX");
        blocks.add("RED_SHULKER_BOX");
        blocks.add("BLACK_SHULKER_BOX");
    }
}
