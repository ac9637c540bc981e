/*
 * Scores a player's interaction log for signs of targeted ore mining using fixed rules, and
 * returns per-block break counts, a score capped at 100 and readable reasons. analyze makes one
 * pass over BREAK records to count blocks and closely spaced valuable breaks, then applies the
 * common-ore, burst and vertical-shaft rules. applyBaselineComparison can then add to the same
 * Report. It compares a player's hourly diamond and iron rates against the "_per_hour" baselines
 * that BaselineTask stores through Database.
 */
package com.bratevia.db;

import com.bratevia.model.InteractionRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rule-based suspicion scoring engine. No ML, just heuristics over
 * interaction logs. The Report lists indicators, not proof.
 */
public class AnalysisEngine {

    /**
     * Ores whose breaks count toward the valuable and burst rules.
     */
    private static final Set<String> VALUABLES = Set.of(
            "DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE", "ANCIENT_DEBRIS",
            "EMERALD_ORE", "DEEPSLATE_EMERALD_ORE", "GOLD_ORE", "DEEPSLATE_GOLD_ORE");
    /**
     * Used only by the ignored-ore rule: if none of these appear among more than five valuable
     * breaks, 25 points are added.
     */
    private static final Set<String> COMMON_ORES = Set.of(
            "COAL_ORE", "DEEPSLATE_COAL_ORE", "IRON_ORE", "DEEPSLATE_IRON_ORE");

    /**
     * A mutable result shared by analyze and applyBaselineComparison. blockCounts is a
     * LinkedHashMap, so blocks keep the order in which they were first broken.
     */
    public static class Report {
        public Map<String, Integer> blockCounts = new LinkedHashMap<>();
        public int score = 0;
        public List<String> reasons = new ArrayList<>();
        public boolean verticalShaft = false;
    }

    /**
     * Burst counting compares each valuable with the previous valuable in list order, so records
     * are expected in ascending timestamp order, as the Database queries return them.
     */
    public Report analyze(List<InteractionRecord> records) {
        Report report = new Report();
        int valuableCount = 0;
        long lastValuableTime = -1;
        int burstValuables = 0;

        for (InteractionRecord r : records) {
            // Place and other actions are skipped, so every rule in this method sees only breaks.
            if (!"BREAK".equals(r.action)) continue;
            report.blockCounts.merge(r.block, 1, Integer::sum);

            if (VALUABLES.contains(r.block)) {
                valuableCount++;
                // Burst detection: count valuables mined less than 60 seconds after the previous one
                if (lastValuableTime > 0 && r.timestamp - lastValuableTime < 60_000) {
                    // The lastValuableTime > 0 guard means the first valuable never counts.
                    // Example: valuables at 1000, 30000 and 100000 ms give one burst, because the
                    // gaps are 29 s (counted) and 70 s (not counted).
                    burstValuables++;
                }
                lastValuableTime = r.timestamp;
            }
        }

        // ---- Rule: ignored common ores while mining valuables ----
        int commonCount = 0;
        for (String ore : COMMON_ORES) commonCount += report.blockCounts.getOrDefault(ore, 0);
        // Strictly more than five is required: six diamond breaks with zero coal and iron add 25,
        // while five add nothing.
        if (valuableCount > 5 && commonCount == 0) {
            report.score += 25;
            report.reasons.add("Ignored all common ores while mining valuables");
        }

        // ---- Rule: many valuables mined in rapid succession ----
        if (burstValuables >= 10) {
            // Each burst is one gap between consecutive valuables, so at least eleven valuables in
            // a close chain are needed to reach ten.
            report.score += 15;
            report.reasons.add(burstValuables + " valuable ores mined in rapid succession (<60s apart)");
        }

        // ---- Rule: vertical shaft pattern ----
        report.verticalShaft = detectVerticalShaft(records);
        if (report.verticalShaft) {
            report.score += 18;
            report.reasons.add("Vertical shaft pattern detected (straight-line descent)");
        }

        // Clamps to 100 so the score stays in the same range that compareOne maintains with
        // Math.min.
        if (report.score > 100) report.score = 100;
        return report;
    }

    /** Compare a player against server baselines stored in the DB. */
    public void applyBaselineComparison(Report report, Map<String, Integer> blockCounts,
                                        double hoursSpan, Database db) {
        // A zero or negative span returns with the report unchanged, which also avoids dividing by
        // zero in compareOne.
        if (hoursSpan <= 0) return;
        compareOne(report, blockCounts, hoursSpan, db, "diamond", "DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE");
        compareOne(report, blockCounts, hoursSpan, db, "iron", "IRON_ORE", "DEEPSLATE_IRON_ORE");
    }

    private void compareOne(Report report, Map<String, Integer> counts, double hours,
                            Database db, String metric, String... blocks) {
        int total = 0;
        for (String b : blocks) total += counts.getOrDefault(b, 0);
        // Example: 40 diamond breaks over 2 hours give a rate of 20/h. Against a baseline of 4, 20
        // > 16 and total ≥ 10, so 15 points are added with the reason "diamond/hour (20.0) is 5.0x
        // the server average (4.0)".
        double rate = total / hours;
        double baseline = db.getBaseline(metric + "_per_hour", -1);
        // The -1 default means a missing baseline row returns here. A stored baseline of 0 is also
        // skipped.
        if (baseline <= 0) return; // no baseline yet
        // Flag if player's rate is >4x baseline
        if (rate > baseline * 4 && total >= 10) {
            // Math.min keeps the 100 cap that analyze applied.
            report.score = Math.min(100, report.score + 15);
            report.reasons.add(String.format("%s/hour (%.1f) is %.1fx the server average (%.1f)",
                    metric, rate, rate / baseline, baseline));
        }
    }

    /**
     * Sorts the breaks by time, then for each break counts later breaks (itself included) at the
     * same x and z within 45 s. Because the list is sorted, the inner loop stops at the first
     * break past the window. Y is never compared. Example: 20 breaks at x=10, z=-5 within 40 s
     * return true.
     */
    private boolean detectVerticalShaft(List<InteractionRecord> records) {
        // Look for 20 or more break events at the same X,Z within 45 seconds
        // of a starting break.
        List<InteractionRecord> breaks = records.stream()
                .filter(r -> "BREAK".equals(r.action))
                .sorted(Comparator.comparingLong(r -> r.timestamp))
                .toList();

        for (int i = 0; i < breaks.size(); i++) {
            InteractionRecord start = breaks.get(i);
            int depth = 0;
            long windowEnd = start.timestamp + 45_000; // 45s window
            for (int j = i; j < breaks.size(); j++) {
                InteractionRecord cur = breaks.get(j);
                if (cur.timestamp > windowEnd) break;
                if (cur.x == start.x && cur.z == start.z) depth++;
            }
            if (depth >= 20) return true;
        }
        return false;
    }
}
