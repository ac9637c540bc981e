/*
 * Detects bursts of griefing per player: TNT placement, breaking chests, trapped chests or
 * barrels, and breaking any block whose material name ends in _DOOR. Each event is appended to
 * that player's deque for its category, and entries older than the configured window are dropped
 * from the front. When the remaining count reaches the configured threshold, a GriefEvent is
 * built, stored asynchronously and announced to staff and the console. The deque is then cleared,
 * so the same burst is not reported again on the next event.
 */
package com.bratevia.listeners;

import com.bratevia.Config;
import com.bratevia.db.Database;
import com.bratevia.model.GriefEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.Plugin;

public class GriefListener implements Listener {
    private final Database db;
    private final Config config;
    private final Plugin plugin;

    private record TimedLoc(long time, Location loc) {}

    /**
     * One map per category keeps counts apart. Deques are created on first use per UUID, and no
     * code here removes them.
     */
    private final Map<UUID, Deque<TimedLoc>> tnt = new HashMap<>();
    private final Map<UUID, Deque<TimedLoc>> chests = new HashMap<>();
    private final Map<UUID, Deque<TimedLoc>> doors = new HashMap<>();

    private static final Set<Material> CHEST_TYPES = EnumSet.of(
            Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL);

    public GriefListener(Database db, Config config, Plugin plugin) {
        this.db = db;
        this.config = config;
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        if (e.getBlock().getType() != Material.TNT) return;
        track(tnt, e.getPlayer(), e.getBlock().getLocation(), "TNT",
                config.thresholdCount("tnt", 100), config.thresholdSeconds("tnt", 20));
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        Material type = e.getBlock().getType();
        if (CHEST_TYPES.contains(type)) {
            track(chests, e.getPlayer(), e.getBlock().getLocation(), "CHEST_DESTROY",
                    config.thresholdCount("chest_destroy", 20), config.thresholdSeconds("chest_destroy", 60));
        } else if (type.name().endsWith("_DOOR")) {
            track(doors, e.getPlayer(), e.getBlock().getLocation(), "DOOR_DESTROY",
                    config.thresholdCount("door_destroy", 15), config.thresholdSeconds("door_destroy", 60));
        }
    }

    private void track(Map<UUID, Deque<TimedLoc>> map, Player p, Location loc, String type, int threshold, int windowSeconds) {
        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();
        Deque<TimedLoc> deque = map.computeIfAbsent(id, k -> new ArrayDeque<>());
        deque.addLast(new TimedLoc(now, loc));
        // Example: with a 60 s window and now at 1,000,000 ms, the cutoff is 940,000, so an entry
        // at 939,999 is dropped. Pruning after the append means the new event always counts, and
        // pruning from the front relies on entries being added in time order.
        long cutoff = now - windowSeconds * 1000L;
        while (!deque.isEmpty() && deque.peekFirst().time() < cutoff) deque.pollFirst();

        if (deque.size() >= threshold) {
            GriefEvent g = new GriefEvent();
            g.player = id;
            g.type = type;
            g.count = deque.size();
            // The bounding radius of the burst
            g.radius = radiusOf(deque);
            // This is the configured window length, not the measured span between the first and
            // last event.
            g.durationSeconds = windowSeconds;
            g.timestamp = now;
            // Confidence is 60 at exactly the threshold and rises by 1 per extra event, capped at
            // 99; 25 events against a threshold of 20 gives 65. Because the deque grows one event
            // at a time and is cleared on each trigger, it usually fires at exactly the threshold.
            g.confidence = Math.min(99, 60 + (deque.size() - threshold));
            // The stored location is the newest event's, the one that triggered the report.
            g.world = loc.getWorld().getName();
            g.x = loc.getBlockX();
            g.y = loc.getBlockY();
            g.z = loc.getBlockZ();

            // The database write runs off the main thread, while the alert below is sent from the
            // event thread.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> db.insertGriefEvent(g));
            alertStaff(p.getName(), type, g);
            deque.clear();
        }
    }

    /**
     * Largest distance from the oldest event in the window to the events in its world, rounded
     * up: a farthest point 7.2 blocks away gives 8.
     */
    private int radiusOf(Deque<TimedLoc> deque) {
        if (deque.isEmpty()) return 0;
        Location first = deque.peekFirst().loc();
        double max = 0;
        for (TimedLoc t : deque) {
            // Events in other worlds are skipped because Location.distance rejects locations in
            // different worlds.
            if (t.loc().getWorld().equals(first.getWorld())) max = Math.max(max, t.loc().distance(first));
        }
        return (int) Math.ceil(max);
    }

    private void alertStaff(String playerName, String type, GriefEvent g) {
        // Unknown types fall back to the raw type string in the message.
        String label = switch (type) {
            case "TNT" -> "placed " + g.count + " TNT";
            case "CHEST_DESTROY" -> "destroyed " + g.count + " chests";
            case "DOOR_DESTROY" -> "removed " + g.count + " doors";
            default -> type;
        };
        String msg = ChatColor.RED + "[BrateVia] " + ChatColor.YELLOW + playerName +
                ChatColor.GRAY + " " + label + " within " + g.radius + " blocks in " +
                g.durationSeconds + "s (confidence " + g.confidence + "%)";
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("bratevia.alerts")) staff.sendMessage(msg);
        }
        Bukkit.getConsoleSender().sendMessage(msg);
    }
}
