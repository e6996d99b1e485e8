/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.PluginManager, implemented by the stand-in server.
 */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    Plugin getPlugin(String name);
}
