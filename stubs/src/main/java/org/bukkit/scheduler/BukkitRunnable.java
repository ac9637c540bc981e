// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period);
    }
}
