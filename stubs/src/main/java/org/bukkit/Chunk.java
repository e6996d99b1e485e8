/*
 * Stand-in for the Bukkit API: org.bukkit.Chunk. getBlock takes x and z inside the chunk (0..15)
 * and an absolute y.
 */
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    World getWorld();

    int getX();

    int getZ();

    Block getBlock(int x, int y, int z);
}
