/*
 * Keeps one replay session per staff member, keyed by UUID, and steps through a supplied list of
 * interaction records, teleporting the staff member to each one. start replaces any existing
 * session and jumps to the first record. next and prev move by one with clamping. play schedules a
 * repeating task that advances one record every 20 ticks until the last record, and pause or stop
 * cancel it. jumpTo is the one place that sets the index, teleports and prints the position line,
 * so manual steps and auto-play share the same index.
 */
package com.bratevia.db;

import com.bratevia.model.InteractionRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class ReplayManager {
    public static class Session {
        List<InteractionRecord> records;
        /**
         * Zero-based position in records. It is set only by jumpTo and stays within 0..size-1
         * whenever records is non-empty.
         */
        int index = 0;
        String targetName;
        /**
         * Non-null only while auto-play runs; play uses it as its "already playing" flag and
         * pause/stop null or discard it.
         */
        BukkitTask autoPlayTask;
    }

    private final Map<UUID, Session> sessions = new HashMap<>();
    private final Plugin plugin;

    public ReplayManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public void start(Player staff, String targetName, List<InteractionRecord> records) {
        // Stopping first cancels any auto-play task from an earlier replay, so that task cannot
        // keep advancing a session that is no longer in the map.
        stop(staff);
        Session s = new Session();
        s.records = records;
        s.targetName = targetName;
        sessions.put(staff.getUniqueId(), s);
        // With an empty list the session is still stored, so next/prev report the empty range
        // instead of "No active replay".
        if (!records.isEmpty()) jumpTo(staff, s, 0);
        else staff.sendMessage(ChatColor.GRAY + "No recorded events for " + targetName + " in range.");
    }

    public void stop(Player staff) {
        Session s = sessions.remove(staff.getUniqueId());
        if (s != null && s.autoPlayTask != null) s.autoPlayTask.cancel();
    }

    public void next(Player staff) { step(staff, 1); }
    public void prev(Player staff) { step(staff, -1); }

    public void play(Player staff) {
        Session s = sessions.get(staff.getUniqueId());
        if (s == null) { staff.sendMessage(ChatColor.RED + "No active replay. Use /ghost replay <player> first."); return; }
        if (s.autoPlayTask != null) { staff.sendMessage(ChatColor.GRAY + "Already playing."); return; }
        s.autoPlayTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Ends the task at the last index: with 5 records, once index is 4 the task cancels
            // itself. With no records, size-1 is -1, so the first run ends immediately.
            if (s.index >= s.records.size() - 1) {
                s.autoPlayTask.cancel();
                s.autoPlayTask = null;
                staff.sendMessage(ChatColor.GRAY + "Replay reached the end.");
                return;
            }
            jumpTo(staff, s, s.index + 1);
        }, 0L, 20L);
    }

    public void pause(Player staff) {
        Session s = sessions.get(staff.getUniqueId());
        if (s != null && s.autoPlayTask != null) { s.autoPlayTask.cancel(); s.autoPlayTask = null; }
    }

    private void step(Player staff, int delta) {
        Session s = sessions.get(staff.getUniqueId());
        if (s == null) { staff.sendMessage(ChatColor.RED + "No active replay. Use /ghost replay <player> first."); return; }
        if (s.records.isEmpty()) { staff.sendMessage(ChatColor.GRAY + "No recorded events for " + s.targetName + " in range."); return; }
        // Clamps to both ends: with 5 records at index 4, next computes min(4, 5) = 4, so stepping
        // past either end shows the boundary record again.
        int newIndex = Math.max(0, Math.min(s.records.size() - 1, s.index + delta));
        jumpTo(staff, s, newIndex);
    }

    private void jumpTo(Player staff, Session s, int index) {
        s.index = index;
        InteractionRecord r = s.records.get(index);
        World w = Bukkit.getWorld(r.world);
        if (w != null) {
            // The record's block coordinates are shifted by 0.5 on x and z to centre the staff
            // member on the block, and by +1 on y to stand on top of it. The recorded player yaw
            // and pitch are reused. If the world is not loaded, the teleport is skipped but the
            // line is still printed.
            Location loc = new Location(w, r.x + 0.5, r.y + 1, r.z + 0.5, r.yaw, r.pitch);
            staff.teleport(loc);
        }
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
        // The position is shown one-based, so index 0 of 12 prints as [1/12].
        staff.sendMessage(ChatColor.AQUA + "[" + (index + 1) + "/" + s.records.size() + "] "
                + ChatColor.GRAY + fmt.format(new Date(r.timestamp)) + " "
                + ChatColor.WHITE + r.action + " " + r.block
                + ChatColor.GRAY + " @ " + r.x + "," + r.y + "," + r.z);
    }

    public boolean hasSession(Player staff) { return sessions.containsKey(staff.getUniqueId()); }
}
