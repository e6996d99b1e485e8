/*
 * Watches outgoing chunk and block-entity packets through ProtocolLib and hands them to
 * ProtectionController. A chunk packet queues that chunk for the receiving player, while a
 * block-entity packet for a protected block the player should not see is cancelled. Packet types
 * are looked up by field name, so only those present in the installed ProtocolLib are listened to.
 * A null result from tryInstall means no hook, and close removes the listener before
 * ProtectionController installs a replacement.
 */
package com.belberel.protocol;

import com.belberel.config.AntiXrayConfigManager;
import com.belberel.protection.ProtectionController;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.wrappers.BlockPosition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class ProtocolLibHook implements AutoCloseable {
    private final JavaPlugin plugin;
    // Held as Object and cast where ProtocolLib takes it, so that verifying this class loads no
    // ProtocolLib type and tryInstall can return null on a server without ProtocolLib.
    private final Object adapter;
    private final boolean active;

    private ProtocolLibHook(JavaPlugin plugin, Object adapter, boolean active) {
        this.plugin = plugin;
        this.adapter = adapter;
        this.active = active;
    }

    /**
     * Returns null when ProtocolLib is missing or disabled, or when none of the packet types
     * exist. The requireProtocolLibForChunkPackets setting only adds a warning and does not stop
     * plugin startup.
     */
    public static ProtocolLibHook tryInstall(
            JavaPlugin plugin,
            ProtectionController protection,
            AntiXrayConfigManager configManager
    ) {
        Plugin protocolLib = Bukkit.getPluginManager().getPlugin("ProtocolLib");
        if (protocolLib == null || !protocolLib.isEnabled()) {
            if (configManager.config().requireProtocolLibForChunkPackets) {
                plugin.getLogger().warning(
                        "requireProtocolLibForChunkPackets is true, but ProtocolLib is not installed.");
            }
            return null;
        }

        List<PacketType> packetTypes = findPacketTypes(plugin);
        if (packetTypes.isEmpty()) {
            plugin.getLogger().warning(
                    "ProtocolLib is installed, but no supported chunk/block packet types were found.");
            return null;
        }

        Object adapter = new PacketAdapter(
                plugin,
                ListenerPriority.NORMAL,
                packetTypes.toArray(PacketType[]::new)
        ) {
            // Chunk queuing is handed to the main thread through the scheduler, not done directly
            // inside this callback.
            @Override
            public void onPacketSending(PacketEvent event) {
                if (!configManager.config().enabled) {
                    return;
                }

                PacketType packetType = event.getPacketType();
                String name = packetType.name();
                // The branch is chosen by substring of the type name: MAP_CHUNK and
                // LEVEL_CHUNK_WITH_LIGHT both contain CHUNK, and TILE_ENTITY_DATA and
                // BLOCK_ENTITY_DATA fall into the second branch.
                if (name.contains("CHUNK") || name.contains("MAP_CHUNK") || name.contains("LEVEL_CHUNK")) {
                    queueChunkFromPacket(event, protection);
                } else if (name.contains("TILE") || name.contains("BLOCK_ENTITY")) {
                    cancelHiddenBlockEntityPacket(event, protection);
                }
            }
        };

        ProtocolLibrary.getProtocolManager().addPacketListener((PacketListener) adapter);
        plugin.getLogger().info("ProtocolLib packet hook enabled for " + packetTypes.size() + " packet type(s).");
        return new ProtocolLibHook(plugin, adapter, true);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * The adapter is never null for instances made by tryInstall, so each close removes exactly
     * the listener it added.
     */
    @Override
    public void close() {
        if (this.adapter != null) {
            ProtocolLibrary.getProtocolManager().removePacketListener((PacketListener) this.adapter);
            this.plugin.getLogger().info("ProtocolLib packet hook removed.");
        }
    }

    /**
     * Tries both older and newer field names and keeps whichever exist, so the result holds
     * between zero and four types.
     */
    private static List<PacketType> findPacketTypes(JavaPlugin plugin) {
        List<PacketType> result = new ArrayList<>();
        addPacketType(plugin, result, "MAP_CHUNK");
        addPacketType(plugin, result, "LEVEL_CHUNK_WITH_LIGHT");
        addPacketType(plugin, result, "TILE_ENTITY_DATA");
        addPacketType(plugin, result, "BLOCK_ENTITY_DATA");
        return result;
    }

    private static void addPacketType(JavaPlugin plugin, List<PacketType> result, String fieldName) {
        try {
            // A missing name makes getField throw NoSuchFieldException; that is logged at fine
            // level and the name is skipped.
            Field field = PacketType.Play.Server.class.getField(fieldName);
            Object value = field.get(null);
            if (value instanceof PacketType packetType) {
                result.add(packetType);
            }
        } catch (ReflectiveOperationException ignored) {
            plugin.getLogger().fine("ProtocolLib packet type not present: " + fieldName);
        }
    }

    /**
     * The first two int fields of the packet are taken as chunk X and Z in the player's current
     * world, and only loaded chunks are queued. If reading fails, the chunk the player stands in
     * is queued instead. Both paths go through the scheduler, so queueChunk runs on the main
     * thread alongside processQueue.
     */
    private static void queueChunkFromPacket(PacketEvent event, ProtectionController protection) {
        Player player = event.getPlayer();
        try {
            List<Integer> values = event.getPacket().getIntegers().getValues();
            if (values.size() >= 2) {
                World world = player.getWorld();
                int chunkX = values.get(0);
                int chunkZ = values.get(1);
                if (world.isChunkLoaded(chunkX, chunkZ)) {
                    Chunk chunk = world.getChunkAt(chunkX, chunkZ);
                    Bukkit.getScheduler().runTask(protectionPlugin(player), () -> protection.queueChunk(player, chunk));
                }
            }
        } catch (RuntimeException ignored) {
            Chunk chunk = player.getLocation().getChunk();
            Bukkit.getScheduler().runTask(protectionPlugin(player), () -> protection.queueChunk(player, chunk));
        }
    }

    /**
     * Cancelling keeps a hidden block's entity data, such as a chest or spawner, from reaching a
     * client that sees only the replacement; packets for revealed blocks pass unchanged.
     */
    private static void cancelHiddenBlockEntityPacket(PacketEvent event, ProtectionController protection) {
        Player player = event.getPlayer();
        try {
            // The packet's block position is read as block X, Y and Z in the player's current world.
            BlockPosition position = event.getPacket().getBlockPositionModifier().read(0);
            Location location = new Location(player.getWorld(), position.getX(), position.getY(), position.getZ());
            Block block = location.getBlock();
            Material material = block.getType();
            if (protection.isProtected(material) && !protection.shouldReveal(player, block)) {
                event.setCancelled(true);
            }
        } catch (RuntimeException ignored) {
            // Cancellation is best-effort; packets that cannot be read are let through.
        }
    }

    /**
     * Resolves the plugin that loaded ProtectionController, which then owns the scheduled queuing
     * tasks.
     */
    private static JavaPlugin protectionPlugin(Player player) {
        return JavaPlugin.getProvidingPlugin(ProtectionController.class);
    }
}
