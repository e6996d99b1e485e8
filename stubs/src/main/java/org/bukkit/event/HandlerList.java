/*
 * Stand-in for the Bukkit API: org.bukkit.event.HandlerList; the stand-in server keeps the
 * registered listeners.
 */
package org.bukkit.event;

import org.bukkit.Bukkit;

import standin.StandInServer;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        ((StandInServer) Bukkit.getPluginManager()).unregisterAll(listener);
    }
}
