/*
 * Chooses the material a hidden block is shown as, according to the configured replacement mode.
 * Each result depends only on the block and the mode, so resending a block gives the same answer.
 */
package com.belberel.protection;

import com.belberel.config.ReplacementMode;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public final class ReplacementPolicy {
    private ReplacementPolicy() {
    }

    public static Material replacementFor(Block block, ReplacementMode mode) {
        return switch (mode) {
            case SMART -> smartReplacement(block);
            case STONE -> Material.STONE;
            case DEEPSLATE -> Material.DEEPSLATE;
            case RANDOM -> randomReplacement(block);
        };
    }

    /**
     * Dimension is checked first, so nether and end blocks never become stone or deepslate;
     * elsewhere a deepslate variant, or any block below y 0, shows as deepslate.
     */
    private static Material smartReplacement(Block block) {
        if (block.getWorld().getEnvironment() == World.Environment.NETHER) {
            return Material.NETHERRACK;
        }
        if (block.getWorld().getEnvironment() == World.Environment.THE_END) {
            return Material.END_STONE;
        }

        String name = block.getType().name();
        if (name.startsWith("DEEPSLATE_") || block.getY() < 0) {
            return Material.DEEPSLATE;
        }
        return Material.STONE;
    }

    /**
     * A hash of the position picks one of four fillers, and floorMod keeps negative coordinates in
     * 0 to 3. For example, (1, 2, 3) gives 31 + 34 + 39 = 104, and 104 mod 4 = 0, which is stone.
     */
    private static Material randomReplacement(Block block) {
        int pick = Math.floorMod((block.getX() * 31) + (block.getY() * 17) + (block.getZ() * 13), 4);
        return switch (pick) {
            case 0 -> Material.STONE;
            case 1 -> Material.DEEPSLATE;
            case 2 -> Material.TUFF;
            default -> Material.ANDESITE;
        };
    }
}
