/*
 * Stand-in for the Bukkit API: org.bukkit.Material, with the names the plugin and its default
 * config use, the terrain and replacement blocks, and DIAMOND as an item that is not a block.
 */
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, WATER, LAVA, STONE, DEEPSLATE, TUFF, ANDESITE, NETHERRACK, END_STONE,
    COAL_ORE, DEEPSLATE_COAL_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, IRON_ORE, DEEPSLATE_IRON_ORE,
    GOLD_ORE, DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, NETHER_GOLD_ORE,
    NETHER_QUARTZ_ORE, ANCIENT_DEBRIS,
    CHEST, TRAPPED_CHEST, BARREL, HOPPER, FURNACE, BLAST_FURNACE, SMOKER, DISPENSER, DROPPER,
    SPAWNER, TRIAL_SPAWNER, VAULT, SUSPICIOUS_SAND, SUSPICIOUS_GRAVEL, REINFORCED_DEEPSLATE,
    SHULKER_BOX, WHITE_SHULKER_BOX, ORANGE_SHULKER_BOX, MAGENTA_SHULKER_BOX, LIGHT_BLUE_SHULKER_BOX,
    YELLOW_SHULKER_BOX, LIME_SHULKER_BOX, PINK_SHULKER_BOX, GRAY_SHULKER_BOX, LIGHT_GRAY_SHULKER_BOX,
    CYAN_SHULKER_BOX, PURPLE_SHULKER_BOX, BLUE_SHULKER_BOX, BROWN_SHULKER_BOX, GREEN_SHULKER_BOX,
    RED_SHULKER_BOX, BLACK_SHULKER_BOX,
    DIAMOND(false);

    private final boolean block;

    Material() {
        this(true);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return () -> this;
    }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
