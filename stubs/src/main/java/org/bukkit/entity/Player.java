/*
 * Stand-in for the Bukkit API: org.bukkit.entity.Player.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    boolean isOnline();

    void sendBlockChange(Location location, BlockData data);
}
