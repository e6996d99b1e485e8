/*
 * Stand-in for the Bukkit API: org.bukkit.plugin.java.JavaPlugin. As on a real server, only the
 * server's plugin loader may create one: the constructor takes the name, logger and commands that
 * the stand-in server read from plugin.yml.
 */
package org.bukkit.plugin.java;

import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final StandInServer.PluginEntry entry = StandInServer.loading();

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Logger getLogger() {
        return entry.logger;
    }

    public final Server getServer() {
        return entry.server;
    }

    public PluginCommand getCommand(String name) {
        return entry.commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public final boolean isEnabled() {
        return entry.enabled;
    }

    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        return ((StandInServer) Bukkit.getPluginManager()).providingPlugin(clazz);
    }
}
