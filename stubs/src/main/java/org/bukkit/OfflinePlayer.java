// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
