// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/**
 * Async tasks run on one worker thread, in the order given. Sync tasks and timers run on a later
 * tick, on the thread that calls tick() (the server's main thread), never inside the call that
 * schedules them.
 */
public class BukkitScheduler {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger unfinished = new AtomicInteger();
    private final List<BukkitTask> timed = new ArrayList<>();
    private long tick;

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(plugin, task, true, 0);
        submit(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(new BukkitTask(plugin, task, false, 0), 1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new BukkitTask(plugin, task, false, period), delay);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new BukkitTask(plugin, task, true, period), delay);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        timed.stream().filter(t -> t.plugin == plugin).forEach(BukkitTask::cancel);
    }

    private synchronized BukkitTask schedule(BukkitTask t, long delay) {
        t.nextTick = tick + Math.max(1, delay);
        t.immediate = delay <= 1;
        timed.add(t);
        return t;
    }

    private void submit(BukkitTask t) {
        unfinished.incrementAndGet();
        worker.execute(() -> {
            try {
                if (!t.isCancelled()) t.task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                unfinished.decrementAndGet();
            }
        });
    }

    /** Advances one tick: runs the due sync tasks here and hands the due async ones to the worker. */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            tick++;
            timed.removeIf(BukkitTask::isCancelled);
            due = timed.stream().filter(t -> t.nextTick <= tick).toList();
            for (BukkitTask t : due) {
                t.immediate = false;
                if (t.period > 0) t.nextTick += t.period;
                else timed.remove(t);
            }
        }
        for (BukkitTask t : due) {
            if (t.async) submit(t);
            else if (!t.isCancelled()) {
                try {
                    t.task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Waits for all async work, and runs ticks while a task scheduled for the next tick waits for its first run. */
    public void settle() {
        while (true) {
            try {
                do worker.submit(() -> {}).get(); while (unfinished.get() > 0);
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
            synchronized (this) {
                if (timed.stream().noneMatch(t -> t.immediate && !t.isCancelled())) return;
            }
            tick();
        }
    }

    public void shutdown() { worker.shutdown(); }
}
