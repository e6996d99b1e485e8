/*
 * Stand-in for the Bukkit API: org.bukkit.Server, implemented by the stand-in server.
 */
package org.bukkit;

import java.util.List;

public interface Server {
    List<World> getWorlds();
}
