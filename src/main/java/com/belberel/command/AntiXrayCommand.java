/*
 * Handles the admin command and its tab completion, and both paths first require the
 * belberel.admin permission. onCommand dispatches the first argument case-insensitively to
 * reload, status or debug. It always returns true, so Bukkit never prints the plugin.yml usage
 * text, and every error is reported by its own message instead. Reload and debug act through the
 * same config manager the controller holds, so changes reach the controller without new wiring.
 */
package com.belberel.command;

import com.belberel.config.AntiXrayConfig;
import com.belberel.config.AntiXrayConfigManager;
import com.belberel.protection.ProtectionController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class AntiXrayCommand implements CommandExecutor, TabCompleter {
    private final AntiXrayConfigManager configManager;
    private final ProtectionController protectionController;

    public AntiXrayCommand(AntiXrayConfigManager configManager, ProtectionController protectionController) {
        this.configManager = configManager;
        this.protectionController = protectionController;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("belberel.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use Anti Xray++.");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /belberel <reload|status|debug on|debug off>");
            return true;
        }

        // Locale.ROOT keeps the lowercasing the same on every server locale, so "RELOAD" and
        // "Status" match their cases.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                // The file is read before the controller reloads, so the controller picks up the
                // new values. If load() throws, the controller is not reloaded and no success
                // message is sent.
                configManager.load();
                protectionController.reload();
                sender.sendMessage(ChatColor.GREEN + "Anti Xray++ config reloaded.");
            }
            case "status" -> sendStatus(sender);
            case "debug" -> handleDebug(sender, args);
            default -> sender.sendMessage(ChatColor.RED + "Unknown subcommand.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("belberel.admin")) {
            return List.of();
        }
        // While the first word is being typed, args has length 1 even when it is empty, and an
        // empty prefix returns all three subcommands.
        if (args.length == 1) {
            return filter(List.of("reload", "status", "debug"), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            return filter(List.of("on", "off"), args[1]);
        }
        return List.of();
    }

    /**
     * Reports the in-memory config and the size of the resolved material set, which can be smaller
     * than the configured list because unknown names are dropped during load.
     */
    private void sendStatus(CommandSender sender) {
        AntiXrayConfig config = configManager.config();
        sender.sendMessage(ChatColor.AQUA + "Anti Xray++ status:");
        sender.sendMessage(ChatColor.GRAY + "enabled=" + config.enabled
                + ", revealDistance=" + config.revealDistance
                + ", ores=" + config.obfuscateOres
                + ", containers=" + config.obfuscateContainers
                + ", spawners=" + config.obfuscateSpawners);
        sender.sendMessage(ChatColor.GRAY + "protectedBlocks=" + configManager.protectedBlocks().size()
                + ", replacementMode=" + config.replacementMode
                + ", debug=" + config.debugMode
                + ", protocolLib=" + protectionController.isProtocolLibActive());
    }

    private void handleDebug(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /belberel debug <on|off>");
            return;
        }
        // "ON" and "on" both enable. Any other word, such as "yes", is neither on nor off and
        // falls through to the usage message below.
        boolean enabled = args[1].equalsIgnoreCase("on");
        if (!enabled && !args[1].equalsIgnoreCase("off")) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /belberel debug <on|off>");
            return;
        }
        // setDebug writes the file at once, so the new debug value survives a later reload.
        configManager.setDebug(enabled);
        sender.sendMessage(ChatColor.GREEN + "Anti Xray++ debug mode " + (enabled ? "enabled." : "disabled."));
    }

    /**
     * Only the prefix is lowercased, so the candidate values must already be lowercase. For
     * example, "De" becomes "de" and matches only "debug".
     */
    private static List<String> filter(List<String> values, String prefix) {
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value.startsWith(lowerPrefix)) {
                result.add(value);
            }
        }
        return result;
    }
}
