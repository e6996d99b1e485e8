/*
 * Stand-in for the Bukkit API: org.bukkit.Bukkit hands each static call to the server that the
 * host set with setServer, as the real one does.
 */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = (StandInServer) server;
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.onlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static World getWorld(UUID id) {
        return server.getWorlds().stream().filter(world -> world.getUID().equals(id)).findFirst().orElse(null);
    }

    public static int getViewDistance() {
        return StandInServer.VIEW_DISTANCE;
    }
}
