// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin plugin;
    final Runnable task;
    final boolean async;
    final long period;
    long nextTick;
    /** Scheduled for the next tick and not run yet: settle() runs it before the next console line. */
    boolean immediate;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable task, boolean async, long period) {
        this.plugin = plugin;
        this.task = task;
        this.async = async;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    boolean isCancelled() { return cancelled; }
}
