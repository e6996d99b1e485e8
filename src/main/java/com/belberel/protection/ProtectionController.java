/*
 * Decides, per player, whether each protected block is shown as its real type or as a replacement,
 * and sends that view as fake block changes. Joining, crossing a chunk border, chunk packets seen
 * by the ProtocolLib hook, and reload all enqueue player-chunk jobs. A repeating task drains these
 * jobs under per-run chunk and block budgets, scanning each loaded chunk for protected blocks. A
 * block is revealed only when the player is in its world, within revealDistance, and the block
 * touches air, water or lava. The queue and the key set change together, so each player-chunk pair
 * waits at most once.
 */
package com.belberel.protection;

import com.belberel.config.AntiXrayConfig;
import com.belberel.config.AntiXrayConfigManager;
import com.belberel.protocol.ProtocolLibHook;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ProtectionController implements Listener {
    /**
     * The six face-adjacent directions tested by isNaturallyVisible; edges and corners are not
     * checked, so a block touching air only diagonally stays hidden.
     */
    private static final BlockFace[] NEIGHBORS = new BlockFace[]{
            BlockFace.UP,
            BlockFace.DOWN,
            BlockFace.NORTH,
            BlockFace.SOUTH,
            BlockFace.EAST,
            BlockFace.WEST
    };

    /**
     * Offsets run from -3 to 3 on each axis, giving 7 per side and 343 positions per break.
     */
    private static final int BREAK_REVEAL_RADIUS = 3;

    private final JavaPlugin plugin;
    private final AntiXrayConfigManager configManager;
    /**
     * Pending jobs in FIFO order; every path that removes a job also removes its key from queued,
     * otherwise that player-chunk pair could never be queued again.
     */
    private final Queue<ScanJob> scanQueue = new ArrayDeque<>();
    /**
     * Keys of the jobs now in scanQueue, letting queueChunk reject duplicates without searching
     * the queue.
     */
    private final Set<String> queued = new HashSet<>();

    /**
     * Repeating task that runs processQueue; null before enable and after disable.
     */
    private BukkitTask scanTask;
    private ProtocolLibHook protocolLibHook;

    public ProtectionController(JavaPlugin plugin, AntiXrayConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * Registers the listeners, then tries the packet hook, then starts the task; without
     * ProtocolLib the hook is null and only Bukkit block changes are sent.
     */
    public void enable() {
        Bukkit.getPluginManager().registerEvents(this, this.plugin);
        this.protocolLibHook = ProtocolLibHook.tryInstall(this.plugin, this, this.configManager);
        if (!isProtocolLibActive()) {
            this.plugin.getLogger().warning(
                    "ProtocolLib is not active. Anti Xray++ will still send fake per-player block updates, "
                            + "but initial chunk packet rewriting needs ProtocolLib.");
        }
        startTask();
    }

    public void disable() {
        HandlerList.unregisterAll(this);
        if (this.scanTask != null) {
            this.scanTask.cancel();
            this.scanTask = null;
        }
        if (this.protocolLibHook != null) {
            this.protocolLibHook.close();
            this.protocolLibHook = null;
        }
        this.scanQueue.clear();
        this.queued.clear();
    }

    /**
     * Drops all pending jobs and replaces the packet hook, then requeues chunks around every
     * online player so their views are rebuilt under the new settings. Expects enable to have run
     * first, as scanTask is used directly.
     */
    public void reload() {
        this.scanQueue.clear();
        this.queued.clear();
        if (this.protocolLibHook != null) {
            this.protocolLibHook.close();
        }
        this.protocolLibHook = ProtocolLibHook.tryInstall(this.plugin, this, this.configManager);
        // The scan task is started again so that a changed refreshIntervalTicks takes effect.
        this.scanTask.cancel();
        startTask();
        for (Player player : Bukkit.getOnlinePlayers()) {
            queueNearbyChunks(player);
        }
    }

    public boolean isProtocolLibActive() {
        return this.protocolLibHook != null && this.protocolLibHook.isActive();
    }

    public boolean isProtected(Material material) {
        AntiXrayConfig config = this.configManager.config();
        if (!config.enabled || !this.configManager.protectedBlocks().contains(material)) {
            return false;
        }

        String name = material.name();
        if (name.contains("ORE") || material == Material.ANCIENT_DEBRIS) {
            return config.obfuscateOres;
        }
        if (isContainer(material)) {
            return config.obfuscateContainers;
        }
        return config.obfuscateSpawners;
    }

    public Material replacementFor(Block block) {
        return ReplacementPolicy.replacementFor(block, this.configManager.config().replacementMode);
    }

    public boolean shouldReveal(Player player, Block block) {
        if (!player.getWorld().equals(block.getWorld())) {
            return false;
        }

        // Distance runs from the player's location to the block centre and is compared squared;
        // for example, revealDistance 8 allows a squared distance of up to 64. Even within range,
        // a buried block stays hidden.
        double maxDistance = this.configManager.config().revealDistance;
        if (player.getLocation().distanceSquared(block.getLocation().add(0.5D, 0.5D, 0.5D))
                > maxDistance * maxDistance) {
            return false;
        }
        return isNaturallyVisible(block);
    }

    /**
     * Unprotected blocks get no packet at all, so only protected positions are ever overwritten on
     * the client.
     */
    public void sendRealOrFake(Player player, Block block) {
        if (!isProtected(block.getType())) {
            return;
        }

        Material sent = shouldReveal(player, block) ? block.getType() : replacementFor(block);
        player.sendBlockChange(block.getLocation(), sent.createBlockData());
    }

    public void queueChunk(Player player, Chunk chunk) {
        if (!this.configManager.config().enabled) {
            return;
        }

        // Key joins player, world and chunk coordinates as "player:world:x:z"; queued.add returns
        // false for a duplicate, so a chunk already waiting for that player is not added twice.
        String key = player.getUniqueId()
                + ":" + chunk.getWorld().getUID()
                + ":" + chunk.getX()
                + ":" + chunk.getZ();
        if (this.queued.add(key)) {
            this.scanQueue.add(new ScanJob(
                    player.getUniqueId(),
                    chunk.getWorld().getUID(),
                    chunk.getX(),
                    chunk.getZ(),
                    key
            ));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Queuing waits 20 ticks after the join; only chunks loaded at that point are queued.
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> queueNearbyChunks(event.getPlayer()), 20L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        // Removes the leaving player's jobs and their keys together; processQueue would skip such
        // jobs anyway because the player is offline.
        this.scanQueue.removeIf(job -> {
            boolean remove = job.playerId().equals(playerId);
            if (remove) {
                this.queued.remove(job.key());
            }
            return remove;
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Rescanning only when the player crosses a chunk border keeps ordinary movement from
        // flooding the queue. The player stands at the old location until the event is over, so
        // the chunks around the new one are queued on the next tick.
        if (event.getFrom().getChunk().equals(event.getTo().getChunk())) {
            return;
        }
        Bukkit.getScheduler().runTask(this.plugin, () -> queueNearbyChunks(event.getPlayer()));
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block origin = event.getBlock();
        // Resends a 7x7x7 cube around the broken block, because breaking it can expose neighbours
        // that were faked while still buried. The event fires while the block is still in place,
        // so the resend waits for the next tick, when it is gone.
        Bukkit.getScheduler().runTask(this.plugin, () -> resendAround(player, origin));
    }

    /**
     * Each position gets the same real-or-fake decision as a chunk scan; unprotected positions
     * send nothing.
     */
    private void resendAround(Player player, Block origin) {
        for (int x = -BREAK_REVEAL_RADIUS; x <= BREAK_REVEAL_RADIUS; x++) {
            for (int y = -BREAK_REVEAL_RADIUS; y <= BREAK_REVEAL_RADIUS; y++) {
                for (int z = -BREAK_REVEAL_RADIUS; z <= BREAK_REVEAL_RADIUS; z++) {
                    sendRealOrFake(player, origin.getRelative(x, y, z));
                }
            }
        }
    }

    /**
     * First run comes after 1 tick, then every refreshIntervalTicks, clamped to at least 1 so a
     * zero or negative setting still gives a valid period.
     */
    private void startTask() {
        this.scanTask = Bukkit.getScheduler().runTaskTimer(
                this.plugin,
                this::processQueue,
                1L,
                Math.max(1, this.configManager.config().refreshIntervalTicks)
        );
    }

    /**
     * When protection is off, the whole queue is discarded on each run. Otherwise jobs are taken
     * in order until maxChunkScansPerTick jobs have been polled, the block budget is spent, or the
     * queue is empty. Skipped jobs still use up chunk budget. For example, with a chunk budget of
     * 4 and a block budget of 100, a first chunk that sends 100 changes ends the run after one
     * job.
     */
    private void processQueue() {
        AntiXrayConfig config = this.configManager.config();
        if (!config.enabled) {
            this.scanQueue.clear();
            this.queued.clear();
            return;
        }

        int chunkBudget = config.maxChunkScansPerTick;
        int blockBudget = config.maxBlockChangesPerTick;
        // The post-decrement lets a budget of 4 pass as 4, 3, 2 and 1, so at most 4 jobs are
        // polled.
        while (chunkBudget-- > 0 && blockBudget > 0 && !this.scanQueue.isEmpty()) {
            ScanJob job = this.scanQueue.poll();
            // The key is freed as soon as the job is polled, so the same chunk can be queued again
            // later.
            this.queued.remove(job.key());

            Player player = Bukkit.getPlayer(job.playerId());
            World world = Bukkit.getWorld(job.worldId());
            if (player == null || world == null || !player.isOnline()
                    || !world.isChunkLoaded(job.chunkX(), job.chunkZ())) {
                continue;
            }

            // scanChunk never returns more than the budget it was given, so blockBudget stays at
            // zero or above.
            blockBudget -= scanChunk(player, world.getChunkAt(job.chunkX(), job.chunkZ()), blockBudget);
        }
    }

    /**
     * Walks the chunk bottom-up, one 16x16 layer at a time, counting only protected blocks against
     * the budget. When the budget runs out mid-chunk the scan stops, and the remaining blocks keep
     * their current view until the chunk is queued again.
     */
    private int scanChunk(Player player, Chunk chunk, int budget) {
        int sent = 0;
        World world = chunk.getWorld();
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight();

        for (int y = minY; y < maxY && sent < budget; y++) {
            for (int z = 0; z < 16 && sent < budget; z++) {
                for (int x = 0; x < 16 && sent < budget; x++) {
                    Block block = chunk.getBlock(x, y, z);
                    if (isProtected(block.getType())) {
                        sendRealOrFake(player, block);
                        sent++;
                    }
                }
            }
        }
        return sent;
    }

    private void queueNearbyChunks(Player player) {
        // Radius is the server view distance clamped to 1 through 8; a view distance of 10 gives
        // 8, a 17x17 square of 289 chunks. Only chunks already loaded are queued, so this never
        // loads chunks.
        int radius = Math.max(1, Math.min(Bukkit.getViewDistance(), 8));
        Chunk center = player.getLocation().getChunk();
        World world = player.getWorld();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int chunkX = center.getX() + x;
                int chunkZ = center.getZ() + z;
                if (world.isChunkLoaded(chunkX, chunkZ)) {
                    queueChunk(player, world.getChunkAt(chunkX, chunkZ));
                }
            }
        }
    }

    /**
     * Water and lava count as open neighbours alongside air, since a block next to them can be
     * seen without digging.
     */
    private boolean isNaturallyVisible(Block block) {
        for (BlockFace face : NEIGHBORS) {
            Block neighbor = block.getRelative(face);
            Material type = neighbor.getType();
            if (type.isAir() || type == Material.WATER || type == Material.LAVA) {
                return true;
            }
        }
        return false;
    }

    /**
     * Name fragments cover every chest and shulker box variant, including coloured boxes and
     * trapped or ender chests; other containers are listed one by one.
     */
    private static boolean isContainer(Material material) {
        String name = material.name();
        return name.contains("CHEST")
                || name.contains("SHULKER_BOX")
                || material == Material.BARREL
                || material == Material.HOPPER
                || material == Material.FURNACE
                || material == Material.BLAST_FURNACE
                || material == Material.SMOKER
                || material == Material.DISPENSER
                || material == Material.DROPPER;
    }

    /**
     * One pending scan of a chunk for a player, holding IDs rather than objects, so processQueue
     * resolves them again and skips jobs whose player or world is gone; key is the same string
     * stored in queued.
     */
    private record ScanJob(UUID playerId, UUID worldId, int chunkX, int chunkZ, String key) {
    }
}
