/*
 * Stand-in for the Bukkit API: org.bukkit.command.PluginCommand. The stand-in server hands out a
 * subclass of its own that keeps the executor and tab completer and calls them.
 */
package org.bukkit.command;

public class PluginCommand extends Command {
    public void setExecutor(CommandExecutor executor) {
    }

    public void setTabCompleter(TabCompleter completer) {
    }
}
