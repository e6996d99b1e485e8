/*
 * Stand-in for the Bukkit API: org.bukkit.World.
 */
package org.bukkit;

import java.io.File;
import java.util.UUID;

public interface World {
    String getName();

    UUID getUID();

    File getWorldFolder();

    Environment getEnvironment();

    int getMinHeight();

    int getMaxHeight();

    boolean isChunkLoaded(int x, int z);

    Chunk getChunkAt(int x, int z);

    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
