/*
 * Recomputes server-wide hourly break rates for diamond, iron and coal ores from the last 24 hours
 * and stores each as "<metric>_per_hour" through Database.setBaseline, where
 * AnalysisEngine.compareOne reads them. As a BukkitRunnable it runs on whatever schedule its
 * caller sets. Each metric is queried in its own try block, so an SQLException is logged for that
 * metric and the other metrics still update.
 */
package com.bratevia.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Calculates server-wide mining baselines per hour (diamond, iron, coal)
 * over the last 24 hours. These baselines power comparison rules in the
 * AnalysisEngine.
 */
public class BaselineTask extends BukkitRunnable {

    private final Database db;
    private final Logger logger;

    private static final Map<String, List<String>> METRICS = Map.of(
            "diamond", List.of("DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE"),
            "iron",    List.of("IRON_ORE", "DEEPSLATE_IRON_ORE"),
            "coal",    List.of("COAL_ORE", "DEEPSLATE_COAL_ORE"));

    public BaselineTask(Database db, Logger logger) {
        this.db = db;
        this.logger = logger;
    }

    @Override
    public void run() {
        // Start of the rolling window: now minus 86,400,000 ms.
        long since = System.currentTimeMillis() - 24L * 3600L * 1000L; // last 24h

        for (Map.Entry<String, List<String>> entry : METRICS.entrySet()) {
            String metric = entry.getKey();
            List<String> blocks = entry.getValue();

            // Builds one "?" per block name. Parameter 1 is the time bound, so block names bind
            // from index 2.
            String placeholders = String.join(",", blocks.stream().map(b -> "?").toList());
            String sql = "SELECT COUNT(*) c FROM interactions WHERE action='BREAK' AND timestamp>=? AND block IN (" + placeholders + ")";

            try (PreparedStatement ps = db.raw().prepareStatement(sql)) {
                ps.setLong(1, since);
                for (int i = 0; i < blocks.size(); i++) {
                    ps.setString(i + 2, blocks.get(i));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // Always divides by 24 regardless of how much history exists. Example: 48
                        // diamond breaks give 2.0 per hour.
                        double perHour = rs.getInt("c") / 24.0;
                        db.setBaseline(metric + "_per_hour", perHour);
                    }
                }
            } catch (SQLException e) {
                logger.warning("BrateVia baseline compute failed for " + metric + ": " + e.getMessage());
            }
        }
    }
}
