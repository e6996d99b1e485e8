/*
 * Stand-in for the Bukkit API: org.bukkit.block.BlockFace, the six faces of a block.
 */
package org.bukkit.block;

public enum BlockFace {
    NORTH,
    EAST,
    SOUTH,
    WEST,
    UP,
    DOWN
}
