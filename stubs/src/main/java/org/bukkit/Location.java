/*
 * Stand-in for the Bukkit API: org.bukkit.Location, a mutable position in a world.
 */
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Block getBlock() {
        return getChunk().getBlock(floor(x) & 15, floor(y), floor(z) & 15);
    }

    public Chunk getChunk() {
        return world.getChunkAt(floor(x) >> 4, floor(z) >> 4);
    }

    public double distanceSquared(Location other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }
}
