/*
 * Handles the /ghost staff command. onCommand first checks the sub-command and its argument count,
 * refuses player-only work from the console, and parses an optional radius. It then hands off to
 * the replay controls, to clusters, or, once the typed name resolves among the server's offline
 * players, to targeted. Targeted work fetches records on an async task, builds its reply lines
 * there and sends them through reply. The gui and replay cases schedule their menu or replay on
 * the main thread themselves. The replay, export and analysis helpers are built once per executor
 * and shared by every call.
 */
package com.bratevia.commands;

import com.bratevia.db.AnalysisEngine;
import com.bratevia.db.ClusterDetector;
import com.bratevia.db.Database;
import com.bratevia.db.ExportManager;
import com.bratevia.db.HeatmapRenderer;
import com.bratevia.db.ReplayManager;
import com.bratevia.gui.GuiMenu;
import com.bratevia.model.GriefEvent;
import com.bratevia.model.InteractionRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The /ghost staff command. Database work runs off the main thread, as the listeners do it;
 * replies, menus and teleports go back to it.
 */
public class GhostCommand implements CommandExecutor {

    private static final String USAGE = ChatColor.GRAY + "Usage: /ghost <trace|heatmap|grief|export|gui> <player>, "
            + "/ghost replay <player> [radius], /ghost <next|prev|play|pause|stop>, /ghost clusters <radius>";
    /**
     * Sub-commands whose args[1] is a player name; clusters also needs a second argument, but that
     * one is a radius.
     */
    private static final Set<String> TARGETED = Set.of("trace", "replay", "heatmap", "grief", "export", "gui");
    /**
     * Replay, gui, clusters and the replay controls use the sender as a Player, so only these four
     * may come from the console.
     */
    private static final Set<String> CONSOLE_ALLOWED = Set.of("trace", "heatmap", "grief", "export");
    private static final Set<String> REPLAY_CONTROLS = Set.of("next", "prev", "play", "pause", "stop");

    private final JavaPlugin plugin;
    private final Database db;
    private final ReplayManager replays;
    private final ExportManager exports;
    private final AnalysisEngine engine = new AnalysisEngine();
    private final HeatmapRenderer heatmap = new HeatmapRenderer();
    private final ClusterDetector clusters = new ClusterDetector();

    public GhostCommand(JavaPlugin plugin, Database db) {
        this.plugin = plugin;
        this.db = db;
        this.replays = new ReplayManager(plugin);
        this.exports = new ExportManager(plugin.getDataFolder(), plugin.getLogger());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments gives an empty sub-command, which matches no set and gets the usage text.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        boolean needsArgument = TARGETED.contains(sub) || sub.equals("clusters");
        // && binds tighter than ||, so usage shows for an unknown sub-command, or when a targeted
        // one or clusters lacks its second argument; "/ghost trace" has one argument but needs
        // two.
        if (!needsArgument && !REPLAY_CONTROLS.contains(sub) || args.length < (needsArgument ? 2 : 1)) {
            sender.sendMessage(USAGE);
            return true;
        }
        // Checked before the radius is parsed, so "console ghost clusters 5" is refused rather
        // than reaching clusters with no Player.
        if (!(sender instanceof Player) && !CONSOLE_ALLOWED.contains(sub)) {
            sender.sendMessage(ChatColor.RED + "Only players can use /ghost " + sub + ".");
            return true;
        }
        // Null for the console, which only reaches trace, heatmap, grief and export, none of which
        // read staff.
        Player staff = sender instanceof Player p ? p : null;
        // The radius of "replay <player> [radius]" and "clusters <radius>"; null when not given.
        String radiusArg = sub.equals("clusters") ? args[1] : sub.equals("replay") && args.length > 2 ? args[2] : null;
        // Kept as Integer so that "not given" stays null; replay then searches every world.
        Integer radius = null;
        if (radiusArg != null) {
            try {
                radius = Integer.parseInt(radiusArg);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Radius must be a whole number of blocks: " + radiusArg);
                return true;
            }
        }

        switch (sub) {
            case "next" -> replays.next(staff);
            case "prev" -> replays.prev(staff);
            case "play" -> replays.play(staff);
            case "pause" -> replays.pause(staff);
            case "stop" -> replays.stop(staff);
            // For clusters the radius is never null, since radiusArg is always args[1] there, so
            // unboxing into the int parameter is sound.
            case "clusters" -> clusters(staff, radius);
            default -> {
                // Scans every player the server has seen; names match ignoring case, the first
                // match wins, and a player whose getName is null never matches.
                OfflinePlayer target = Arrays.stream(Bukkit.getOfflinePlayers())
                        .filter(o -> args[1].equalsIgnoreCase(o.getName())).findFirst().orElse(null);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Unknown player: " + args[1]);
                    return true;
                }
                // The stored name, not the typed one, is passed on, so replies use its real
                // capitalisation.
                targeted(sub, sender, staff, target.getUniqueId(), target.getName(), radius);
            }
        }
        return true;
    }

    /**
     * Except for grief and replay, every case goes through withRecords, so its lambda runs on an
     * async task and must only build lines or schedule main-thread work.
     */
    private void targeted(String sub, CommandSender sender, Player staff, UUID id, String name, Integer radius) {
        switch (sub) {
            case "trace" -> withRecords(sender, id, name, records -> {
                AnalysisEngine.Report report = report(records);
                List<String> lines = new ArrayList<>();
                lines.add(ChatColor.AQUA + "Trace of " + name + ": " + ChatColor.WHITE + records.size() + " events");
                report.blockCounts.forEach((block, n) -> lines.add(ChatColor.GRAY + "  " + block + ": " + ChatColor.WHITE + n));
                lines.add(ChatColor.GRAY + "Suspicion score: " + ChatColor.WHITE + report.score + "%");
                report.reasons.forEach(reason -> lines.add(ChatColor.YELLOW + "  - " + reason));
                return lines;
            });
            case "heatmap" -> withRecords(sender, id, name, records -> {
                List<String> lines = new ArrayList<>(List.of(ChatColor.AQUA + "Depth heatmap of " + name + ":"));
                lines.addAll(heatmap.renderByDepth(records));
                return lines;
            });
            case "export" -> withRecords(sender, id, name, records -> {
                // The grief query and the file write both run on the async task; a null file is
                // answered with the failure message instead of a path.
                File file = exports.export(name, records, db.queryGriefEvents(id, 0), report(records));
                return List.of(file == null ? ChatColor.RED + "Export failed; see the server log."
                        : ChatColor.GREEN + "Exported " + name + " to " + file.getPath());
            });
            case "gui" -> withRecords(sender, id, name, records -> {
                int score = report(records).score;
                // The score is computed off the main thread and only the inventory opening is
                // scheduled back; the empty list means reply sends nothing.
                Bukkit.getScheduler().runTask(plugin, () -> new GuiMenu(name, score, records.size()).open(staff));
                return List.of();
            });
            // Grief events are queried directly, not through withRecords, so a player with bursts
            // but no interaction records still gets an answer.
            case "grief" -> Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                List<GriefEvent> events = db.queryGriefEvents(id, 0);
                // SimpleDateFormat is not thread-safe, so each task builds its own.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<String> lines = new ArrayList<>();
                if (events.isEmpty()) lines.add(ChatColor.GRAY + "No grief events for " + name + ".");
                for (GriefEvent g : events) {
                    lines.add(ChatColor.YELLOW + g.type + ChatColor.GRAY + String.format(
                            " x%d within %d blocks in %ds, confidence %d%%, %s %d,%d,%d at %s", g.count, g.radius,
                            g.durationSeconds, g.confidence, g.world, g.x, g.y, g.z, fmt.format(new Date(g.timestamp))));
                }
                reply(sender, lines);
            });
            default -> { // replay, with a radius only the records around the staff member in their world
                // The location is read on the main thread before going async; with no radius, the
                // null world and radius 0 ask for all the player's records, as withRecords does.
                Location at = staff.getLocation();
                String world = radius == null ? null : at.getWorld().getName();
                int r = radius == null ? 0 : radius;
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    List<InteractionRecord> records = db.queryPlayer(id, world, at.getBlockX(), at.getBlockY(), at.getBlockZ(), r, 0);
                    Bukkit.getScheduler().runTask(plugin, () -> replays.start(staff, name, records));
                });
            }
        }
    }

    /**
     * Offline player names are collected on the main thread before the async query; a UUID with no
     * known name is shown as its string.
     */
    private void clusters(Player staff, int radius) {
        Location at = staff.getLocation();
        Map<UUID, String> names = Arrays.stream(Bukkit.getOfflinePlayers())
                .collect(Collectors.toMap(OfflinePlayer::getUniqueId, OfflinePlayer::getName));
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<InteractionRecord> records = db.queryRegion(at.getWorld().getName(),
                    at.getBlockX(), at.getBlockY(), at.getBlockZ(), radius, 0);
            List<String> lines = new ArrayList<>();
            for (ClusterDetector.Cluster c : clusters.detect(records, 16)) {
                String who = c.players.stream().map(u -> names.getOrDefault(u, u.toString())).sorted()
                        .collect(Collectors.joining(", "));
                lines.add(ChatColor.AQUA + "Cell " + c.x + "," + c.y + "," + c.z + ": " + ChatColor.WHITE + who
                        + ChatColor.GRAY + " (" + c.events + " events)");
            }
            // Also the answer when no records lie within the radius at all.
            if (lines.isEmpty()) lines.add(ChatColor.GRAY + "No area within " + radius + " blocks was shared by several players.");
            reply(staff, lines);
        });
    }

    /** All of the player's records, over all worlds and all history; replies with what work makes of them. */
    private void withRecords(CommandSender sender, UUID id, String name, Function<List<InteractionRecord>, List<String>> work) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<InteractionRecord> records = db.queryPlayer(id, null, 0, 0, 0, 0, 0);
            // An empty history is answered here without calling work, so work and report can rely
            // on at least one record.
            reply(sender, records.isEmpty() ? List.of(ChatColor.GRAY + "No recorded events for " + name + ".") : work.apply(records));
        });
    }

    /** The analysis, compared with the server baselines over the hours between the first and last record. */
    private AnalysisEngine.Report report(List<InteractionRecord> records) {
        AnalysisEngine.Report report = engine.analyze(records);
        // Span from the first to the last record in list order: records 5,400,000 ms apart give
        // 1.5 hours, and a single record gives 0.
        double hours = (records.get(records.size() - 1).timestamp - records.get(0).timestamp) / 3_600_000.0;
        // The comparison uses the counts from analyze and may raise the score and add reasons to
        // the same report.
        engine.applyBaselineComparison(report, report.blockCounts, hours, db);
        return report;
    }

    private void reply(CommandSender to, List<String> lines) {
        // Messages go out on the main thread in list order; an empty list sends nothing.
        Bukkit.getScheduler().runTask(plugin, () -> lines.forEach(to::sendMessage));
    }
}
