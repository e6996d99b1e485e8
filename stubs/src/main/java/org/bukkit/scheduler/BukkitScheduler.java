/*
 * Stand-in for the Bukkit API: org.bukkit.scheduler.BukkitScheduler, implemented by the stand-in
 * server; delays and periods are in ticks.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
