/*
 * Stand-in for a Paper world, part of the stand-in server: heights -64..320, generated terrain
 * below y 64 (deepslate under y 0 and stone above in the overworld, netherrack in the Nether, end
 * stone in the End), air above, and the blocks set by hand kept over it. A chunk counts as loaded
 * within the view distance of spawn or of an online player in this world.
 */
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Environment environment;
    /**
     * A new UID is made each time the server starts, while Paper keeps a world's UID across
     * restarts.
     */
    private final UUID id = UUID.randomUUID();
    private final Map<Block, Material> placed = new HashMap<>();

    StandInWorld(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return id;
    }

    @Override
    public File getWorldFolder() {
        return new File(name);
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return Stream.concat(Stream.of(new Location(this, 0, 64, 0)),
                        server.onlinePlayers().stream().filter(player -> player.getWorld() == this).map(Player::getLocation))
                .map(Location::getChunk)
                .anyMatch(chunk -> Math.abs(chunk.getX() - x) <= StandInServer.VIEW_DISTANCE
                        && Math.abs(chunk.getZ() - z) <= StandInServer.VIEW_DISTANCE);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new WorldChunk(this, x, z);
    }

    Block blockAt(int x, int y, int z) {
        return new WorldBlock(this, x, y, z);
    }

    void set(int x, int y, int z, Material type) {
        placed.put(blockAt(x, y, z), type);
    }

    private Material typeAt(Block block) {
        Material type = placed.get(block);
        if (type != null) {
            return type;
        }
        if (block.getY() >= 64 || block.getY() < getMinHeight()) {
            return Material.AIR;
        }
        return switch (environment) {
            case NETHER -> Material.NETHERRACK;
            case THE_END -> Material.END_STONE;
            case NORMAL -> block.getY() < 0 ? Material.DEEPSLATE : Material.STONE;
        };
    }

    private record WorldChunk(StandInWorld world, int x, int z) implements Chunk {
        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public Block getBlock(int blockX, int y, int blockZ) {
            return world.blockAt(x * 16 + blockX, y, z * 16 + blockZ);
        }
    }

    private record WorldBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.typeAt(this);
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        @Override
        public Block getRelative(BlockFace face) {
            return switch (face) {
                case UP -> getRelative(0, 1, 0);
                case DOWN -> getRelative(0, -1, 0);
                case NORTH -> getRelative(0, 0, -1);
                case SOUTH -> getRelative(0, 0, 1);
                case EAST -> getRelative(1, 0, 0);
                case WEST -> getRelative(-1, 0, 0);
            };
        }

        @Override
        public Block getRelative(int modX, int modY, int modZ) {
            return world.blockAt(x + modX, y + modY, z + modZ);
        }
    }
}
