/*
 * Stand-in for a connected player, part of the stand-in server. What the player is sent is printed
 * one line each: "[name] text" for a message, "[name] block <world> <x> <y> <z> <MATERIAL>" for a
 * block change. Only an op has permissions.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private World world;
    private double x;
    private double y;
    private double z;
    boolean online;
    boolean op;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void moveTo(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void sendMessage(String message) {
        server.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendBlockChange(Location location, BlockData data) {
        Block block = location.getBlock();
        server.out.println("[" + name + "] block " + block.getWorld().getName() + " " + block.getX() + " "
                + block.getY() + " " + block.getZ() + " " + data.getMaterial());
    }
}
