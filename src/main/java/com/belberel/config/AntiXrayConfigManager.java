/*
 * Owns the single live AntiXrayConfig and a set of Materials resolved from its name list. load()
 * creates the file with defaults when it is absent, reads it with Gson, clamps values, rebuilds
 * the material set and writes the normalized result back. Load replaces both the config object and
 * the set rather than editing them, so callers should reach them through the accessors each time
 * instead of keeping old references.
 */
package com.belberel.config;

import com.belberel.libs.gson.Gson;
import com.belberel.libs.gson.GsonBuilder;
import com.belberel.libs.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

public final class AntiXrayConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final JavaPlugin plugin;
    private final Path configPath;
    private AntiXrayConfig config = new AntiXrayConfig();
    private Set<Material> protectedBlocks = EnumSet.noneOf(Material.class);

    public AntiXrayConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // The path is relative to the server's working directory, not to the plugin's data folder.
        this.configPath = Path.of("config").resolve("belberel.json");
    }

    public AntiXrayConfig config() {
        return config;
    }

    /**
     * Returns the live EnumSet itself; each load swaps in a new set.
     */
    public Set<Material> protectedBlocks() {
        return protectedBlocks;
    }

    public Path configPath() {
        return configPath;
    }

    public void load() {
        try {
            Files.createDirectories(configPath.getParent());
            if (Files.notExists(configPath)) {
                // On the first run this writes the default-constructed config, so the read below
                // always finds a file.
                save();
            }
            try (Reader reader = Files.newBufferedReader(configPath)) {
                AntiXrayConfig loaded = GSON.fromJson(reader, AntiXrayConfig.class);
                // fromJson returns null for an empty file, which then falls back to a fresh config
                // with all defaults.
                this.config = loaded == null ? new AntiXrayConfig() : loaded;
            }
            normalize();
            rebuildProtectedCache();
            // Writes the clamped values and any defaults filled in for missing keys back to disk.
            save();
        } catch (IOException | JsonParseException exception) {
            throw new IllegalStateException("Failed to load " + configPath, exception);
        }
    }

    public void save() {
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to save " + configPath, exception);
        }
    }

    public void setDebug(boolean debug) {
        config.debugMode = debug;
        save();
    }

    private void normalize() {
        // For example, 0 becomes 1 and 50 becomes 32.
        config.revealDistance = Math.max(1, Math.min(config.revealDistance, 32));

        // Only a lower bound applies, so a value of 2 becomes 5 while large intervals are kept.
        config.refreshIntervalTicks = Math.max(5, config.refreshIntervalTicks);
        config.maxChunkScansPerTick = Math.max(1, Math.min(config.maxChunkScansPerTick, 16));
        // For example, 10 becomes 32 and 100000 becomes 32768.
        config.maxBlockChangesPerTick = Math.max(32, Math.min(config.maxBlockChangesPerTick, 32768));

        // An empty list restores the defaults, so emptying it does not leave nothing protected.
        if (config.protectedBlocks == null || config.protectedBlocks.isEmpty()) {
            config.protectedBlocks = AntiXrayConfig.defaults();
        }
        if (config.replacementMode == null) {
            config.replacementMode = ReplacementMode.SMART;
        }
    }

    private void rebuildProtectedCache() {
        EnumSet<Material> materials = EnumSet.noneOf(Material.class);
        for (String raw : config.protectedBlocks) {
            // Uppercasing lets lowercase entries such as "diamond_ore" match.
            Material material = Material.matchMaterial(raw.toUpperCase(Locale.ROOT));
            // Names that resolve to items rather than blocks, such as DIAMOND, are skipped with a
            // warning, just like unknown names.
            if (material == null || !material.isBlock()) {
                plugin.getLogger().warning("Ignoring unknown protected block material: " + raw);
                continue;
            }
            materials.add(material);
        }
        // The finished set is published in one assignment after it is fully built.
        this.protectedBlocks = materials;
    }
}
