/*
 * Tracks each player's session from join to quit. Join stores the start time, and each move that
 * crosses a block boundary adds the distance travelled. Quit removes the entry and, off the main
 * thread, loads the player's interactions, runs AnalysisEngine over them, counts broken blocks and
 * valuable ores, and stores a SessionReport. If the analysis gives any reasons, a summary goes
 * back to the main thread and is sent to staff with bratevia.alerts and to the console. Players
 * whose join this listener did not see have no entry and are skipped on quit.
 */
package com.bratevia.listeners;

import com.bratevia.db.AnalysisEngine;
import com.bratevia.db.Database;
import com.bratevia.model.InteractionRecord;
import com.bratevia.model.SessionReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class SessionListener implements Listener {

    private static class SessionData {
        long joinTime;
        double distance;
    }

    /**
     * Filled on join and emptied on quit. Move events for players without an entry are ignored.
     */
    private final Map<UUID, SessionData> sessions = new HashMap<>();
    private final Database db;
    private final AnalysisEngine engine = new AnalysisEngine();
    private final Plugin plugin;

    public SessionListener(Database db, Plugin plugin) {
        this.db = db;
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        SessionData d = new SessionData();
        d.joinTime = System.currentTimeMillis();
        sessions.put(e.getPlayer().getUniqueId(), d);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // Moves that stay inside the same block, such as turning the head, are skipped. When a
        // block boundary is crossed, the full straight-line distance from the event's
        // from-location to its to-location is added.
        if (e.getFrom().getBlockX() == e.getTo().getBlockX()
                && e.getFrom().getBlockY() == e.getTo().getBlockY()
                && e.getFrom().getBlockZ() == e.getTo().getBlockZ()) return;
        SessionData d = sessions.get(e.getPlayer().getUniqueId());
        if (d == null) return;
        d.distance += e.getFrom().distance(e.getTo());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        SessionData d = sessions.remove(p.getUniqueId());
        if (d == null) return;
        // The quit time, UUID and name are captured on the event thread, so the async task below
        // reads no data from the Player object.
        long quitTime = System.currentTimeMillis();
        UUID uuid = p.getUniqueId();
        String name = p.getName();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The query passes d.joinTime as its last argument, which ties it to the session being
            // closed.
            List<InteractionRecord> records = db.queryPlayer(uuid, null, 0, 0, 0, 0, d.joinTime);
            AnalysisEngine.Report report = engine.analyze(records);

            int blocksBroken = 0;
            int valuables = 0;
            for (InteractionRecord r : records) {
                // Only records tagged BREAK by TraceListener count as broken blocks.
                if ("BREAK".equals(r.action)) blocksBroken++;
            }
            // Every blockCounts key containing one of the four substrings is summed. For example,
            // DIAMOND_ORE and DEEPSLATE_DIAMOND_ORE both match, and so does any other key
            // containing DIAMOND.
            for (Map.Entry<String, Integer> entry : report.blockCounts.entrySet()) {
                if (entry.getKey().contains("DIAMOND") || entry.getKey().contains("EMERALD")
                        || entry.getKey().contains("GOLD_ORE") || entry.getKey().contains("ANCIENT_DEBRIS")) {
                    valuables += entry.getValue();
                }
            }

            SessionReport sr = new SessionReport();
            sr.player = uuid;
            sr.joinTime = d.joinTime;
            sr.quitTime = quitTime;
            sr.blocksBroken = blocksBroken;
            sr.valuablesMined = valuables;
            sr.distance = d.distance;
            // With no reasons, this is the empty string.
            sr.anomalies = String.join("; ", report.reasons);
            db.insertSession(sr);

            if (!report.reasons.isEmpty()) {
                String msg = ChatColor.GOLD + "[BrateVia] Session summary for " + name
                        + ": " + blocksBroken + " blocks broken, " + valuables + " valuables, score "
                        + report.score + "% — " + String.join("; ", report.reasons);
                // Messages to players and the console are scheduled back onto the main thread,
                // because Bukkit player APIs are meant to be used there.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    for (Player staff : Bukkit.getOnlinePlayers()) {
                        if (staff.hasPermission("bratevia.alerts")) staff.sendMessage(msg);
                    }
                    Bukkit.getConsoleSender().sendMessage(msg);
                });
            }
        });
    }
}
