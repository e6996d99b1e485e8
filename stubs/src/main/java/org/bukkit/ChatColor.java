/*
 * Stand-in for the Bukkit API: org.bukkit.ChatColor, the colours the plugin uses.
 */
package org.bukkit;

public enum ChatColor {
    RED('c'),
    YELLOW('e'),
    GREEN('a'),
    AQUA('b'),
    GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
