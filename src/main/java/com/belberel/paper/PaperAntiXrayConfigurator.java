/*
 * Writes Paper's native anti-xray settings into the server-wide default world config and into each
 * given world's own config, editing the YAML as plain text lines rather than parsing it.
 * applyIfEnabled checks the config flag and calls writeConfig once per target file. writeConfig
 * backs up an existing file, rebuilds its lines through replaceAntiXraySection and logs an
 * IOException instead of throwing it, so one failed file does not stop the others.
 * replaceAntiXraySection finds the top-level anticheat key and its anti-xray child by counting
 * leading spaces, then splices in the fixed block from antiXrayBlock.
 */
package com.belberel.paper;

import com.belberel.config.AntiXrayConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperAntiXrayConfigurator {
    /**
     * Backup timestamps have one-second resolution, so two backups of the same file within one
     * second share a name and REPLACE_EXISTING keeps only the later copy.
     */
    private static final DateTimeFormatter BACKUP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private PaperAntiXrayConfigurator() {
    }

    public static void applyIfEnabled(JavaPlugin plugin, AntiXrayConfig config, List<World> worlds) {
        if (!config.autoConfigurePaperAntiXray) {
            plugin.getLogger()
                    .warning("autoConfigurePaperAntiXray is disabled. Paper native anti-xray may still be off.");
            return;
        }

        // The relative path resolves against the process working directory, not the plugin folder.
        writeConfig(plugin, Path.of("config", "paper-world-defaults.yml"), config, "default world config");
        for (World world : worlds) {
            writeConfig(plugin, world.getWorldFolder().toPath().resolve("paper-world.yml"), config,
                    "world " + world.getName());
        }

        plugin.getLogger()
                .warning("Restart the server after this change. /reload will not reinitialize already-loaded world anti-xray.");
    }

    private static void writeConfig(JavaPlugin plugin, Path path, AntiXrayConfig config, String targetName) {
        try {
            // Creates a missing parent folder so the write below can succeed; for the defaults
            // file the parent is "config".
            Files.createDirectories(path.getParent());
            if (Files.exists(path)) {
                // The backup is copied before anything is read or written, so the previous content
                // survives even if the write fails.
                Path backup = path.resolveSibling(
                        path.getFileName() + ".belberel-" + LocalDateTime.now().format(BACKUP_FORMAT) + ".bak");
                Files.copy(path, backup, StandardCopyOption.REPLACE_EXISTING);
            }

            // A missing file gives an empty list, so the new file holds only the anticheat
            // section.
            List<String> existing = Files.exists(path) ? Files.readAllLines(path) : List.of();
            List<String> updated = replaceAntiXraySection(existing, config);
            // With no options, Files.write creates or truncates the file and ends each line with
            // the platform line separator.
            Files.write(path, updated);
            plugin.getLogger().warning("Paper native anti-xray configured for " + targetName + " at " + path + ".");
        } catch (IOException exception) {
            plugin.getLogger()
                    .severe("Failed to configure Paper native anti-xray at " + path + ": " + exception.getMessage());
        }
    }

    // Replaces or inserts the "anticheat: anti-xray:" section, keeping the rest of the file as is.
    private static List<String> replaceAntiXraySection(List<String> existing, AntiXrayConfig config) {
        List<String> output = new ArrayList<>();
        List<String> antiXrayBlock = antiXrayBlock(config);
        int anticheatIndex = findLine(existing, 0, "anticheat:");
        // No anticheat key means appending one at the end after a single blank separator, e.g.
        // ["a: 1"] becomes ["a: 1", "", "anticheat:", "  anti-xray:", ...].
        if (anticheatIndex < 0) {
            output.addAll(existing);
            if (!output.isEmpty() && !output.get(output.size() - 1).isBlank()) {
                output.add("");
            }
            output.add("anticheat:");
            output.addAll(antiXrayBlock);
            return output;
        }

        // The anticheat section runs to the next non-blank, non-comment line with no indent, or to
        // the end of the file.
        int nextTopLevel = findNextWithIndentAtMost(existing, anticheatIndex + 1, 0);
        if (nextTopLevel < 0) {
            nextTopLevel = existing.size();
        }

        // Only a child indented by exactly two spaces matches; otherwise a fresh block is inserted
        // directly under "anticheat:".
        int antiXrayIndex = findLine(existing, anticheatIndex + 1, nextTopLevel, 2, "anti-xray:");
        if (antiXrayIndex < 0) {
            output.addAll(existing.subList(0, anticheatIndex + 1));
            output.addAll(antiXrayBlock);
            output.addAll(existing.subList(anticheatIndex + 1, existing.size()));
            return output;
        }

        int afterAntiXray = findNextWithIndentAtMost(existing, antiXrayIndex + 1, 2);
        if (afterAntiXray < 0 || afterAntiXray > nextTopLevel) {
            afterAntiXray = nextTopLevel;
        }

        output.addAll(existing.subList(0, antiXrayIndex));
        output.addAll(antiXrayBlock);
        output.addAll(existing.subList(afterAntiXray, existing.size()));
        return output;
    }

    /**
     * Builds a fixed block with two-space and four-space indents, meant to sit directly under a
     * top-level "anticheat:" line.
     */
    private static List<String> antiXrayBlock(AntiXrayConfig config) {
        // Any engine mode other than 3 falls back to 2.
        int engineMode = config.paperEngineMode == 3 ? 3 : 2;
        List<String> lines = new ArrayList<>();
        lines.add("  anti-xray:");
        lines.add("    enabled: true");
        lines.add("    engine-mode: " + engineMode);
        lines.add("    hidden-blocks:");
        // "air" is added only when the flag is set, and then it is the first hidden block.
        if (config.addAirToPaperHiddenBlocks) {
            lines.add("    - air");
        }
        lines.add("    - coal_ore");
        lines.add("    - deepslate_coal_ore");
        lines.add("    - copper_ore");
        lines.add("    - deepslate_copper_ore");
        lines.add("    - iron_ore");
        lines.add("    - deepslate_iron_ore");
        lines.add("    - gold_ore");
        lines.add("    - deepslate_gold_ore");
        lines.add("    - redstone_ore");
        lines.add("    - deepslate_redstone_ore");
        lines.add("    - lapis_ore");
        lines.add("    - deepslate_lapis_ore");
        lines.add("    - diamond_ore");
        lines.add("    - deepslate_diamond_ore");
        lines.add("    - emerald_ore");
        lines.add("    - deepslate_emerald_ore");
        lines.add("    - nether_gold_ore");
        lines.add("    - nether_quartz_ore");
        lines.add("    - ancient_debris");
        lines.add("    lava-obscures: false");
        lines.add("    max-block-height: 320");
        lines.add("    replacement-blocks:");
        lines.add("    - stone");
        lines.add("    - deepslate");
        lines.add("    - tuff");
        lines.add("    - andesite");
        lines.add("    - diorite");
        lines.add("    - granite");
        lines.add("    - netherrack");
        lines.add("    - end_stone");
        lines.add("    - chest");
        lines.add("    - barrel");
        lines.add("    - spawner");
        lines.add("    - trial_spawner");
        lines.add("    - vault");
        lines.add("    update-radius: 2");
        lines.add("    use-permission: false");
        return lines;
    }

    /**
     * Searches from start to the end of the list for a line with no indent.
     */
    private static int findLine(List<String> lines, int start, String trimmed) {
        return findLine(lines, start, lines.size(), 0, trimmed);
    }

    private static int findLine(List<String> lines, int start, int end, int indent, String trimmed) {
        for (int i = start; i < end; i++) {
            String line = lines.get(i);
            // The trimmed text must equal the key exactly, so a key with an inline value or a
            // trailing comment is not found.
            if (indentOf(line) == indent && line.trim().equals(trimmed)) {
                return i;
            }
        }
        return -1;
    }

    // Blank lines and comments never end a section.
    private static int findNextWithIndentAtMost(List<String> lines, int start, int indent) {
        // Returns -1 when no such line remains after start.
        for (int i = start; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            if (indentOf(line) <= indent) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only spaces count, so a tab-indented line reports an indent of 0.
     */
    private static int indentOf(String line) {
        int indent = 0;
        while (indent < line.length() && line.charAt(indent) == ' ') {
            indent++;
        }
        return indent;
    }
}
