/*
 * Stand-in for the Bukkit API: org.bukkit.block.Block.
 */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Block getRelative(BlockFace face);

    Block getRelative(int modX, int modY, int modZ);
}
