/*
 * Feeds hand-built records straight into AnalysisEngine, ClusterDetector and HeatmapRenderer, and
 * into a Database on SQLite in a temporary folder, checking each rule just either side of its
 * threshold. Every record is a BREAK in "world" by STEVE or ALEX, with its timestamp counted in
 * seconds from 1,000,000 ms.
 */
package com.bratevia.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratevia.Config;
import com.bratevia.model.InteractionRecord;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the session report, /ghost trace, clusters and heatmap rest on. */
class RulesTest {
    private static final UUID STEVE = UUID.randomUUID();
    private static final UUID ALEX = UUID.randomUUID();
    private final AnalysisEngine engine = new AnalysisEngine();

    private static InteractionRecord breakAt(UUID player, long seconds, int x, int y, int z, String block) {
        return new InteractionRecord(player, 1_000_000 + seconds * 1000, "world", x, y, z, block, "BREAK", 0, 0);
    }

    /** count breaks of block, the given seconds apart, each one lower in the column x, z. */
    private static List<InteractionRecord> breaks(int count, long secondsApart, int x, int z, String block) {
        List<InteractionRecord> out = new ArrayList<>();
        // y starts at 60 and drops by one per break, so 20 breaks run from 60 down to 41.
        for (int i = 0; i < count; i++) out.add(breakAt(STEVE, i * secondsApart, x, 60 - i, z, block));
        return out;
    }

    @Test
    void ignoringCommonOresCountsFromTheSixthValuable() {
        // Five valuables are too few for the common-ore rule; six gold ores give 25 and its
        // reason.
        assertEquals(List.of(), engine.analyze(breaks(5, 100, 0, 0, "DIAMOND_ORE")).reasons);
        AnalysisEngine.Report six = engine.analyze(breaks(6, 100, 0, 0, "GOLD_ORE"));
        assertEquals(25, six.score);
        assertEquals(List.of("Ignored all common ores while mining valuables"), six.reasons);
        List<InteractionRecord> withCoal = breaks(6, 100, 0, 0, "EMERALD_ORE");
        // One deepslate coal ore, even far from the shaft, clears the rule and the score.
        withCoal.add(breakAt(STEVE, 900, 5, 5, 5, "DEEPSLATE_COAL_ORE"));
        assertEquals(0, engine.analyze(withCoal).score);
    }

    @Test
    void rapidValuablesNeedTenGapsUnderAMinute() {
        // Eleven breaks 59 seconds apart make ten gaps under a minute.
        List<InteractionRecord> ten = breaks(11, 59, 0, 0, "DIAMOND_ORE");
        for (int i = 0; i < ten.size(); i++) ten.get(i).x = i; // no shaft
        assertTrue(engine.analyze(ten).reasons.contains("10 valuable ores mined in rapid succession (<60s apart)"));
        // Stretching the last gap to exactly 60 seconds leaves nine fast gaps, so only the
        // common-ore reason remains.
        ten.get(10).timestamp = ten.get(9).timestamp + 60_000;
        assertEquals(List.of("Ignored all common ores while mining valuables"), engine.analyze(ten).reasons);
    }

    @Test
    void verticalShaftIsTwentyBreaksInOneColumnWithin45Seconds() {
        // Twenty breaks 2 seconds apart span 38 seconds; nineteen are one short.
        assertTrue(engine.analyze(breaks(20, 2, -3, 7, "STONE")).verticalShaft);
        assertFalse(engine.analyze(breaks(19, 2, -3, 7, "STONE")).verticalShaft);
        List<InteractionRecord> slow = breaks(20, 2, -3, 7, "STONE");
        // 45,001 ms from first to last is just past the window.
        slow.get(19).timestamp = slow.get(0).timestamp + 45_001;
        assertFalse(engine.analyze(slow).verticalShaft);
        List<InteractionRecord> moved = breaks(20, 2, -3, 7, "STONE");
        // A single break in the neighbouring z column is enough to stop the shaft match.
        moved.get(19).z = 8;
        assertFalse(engine.analyze(moved).verticalShaft);
    }

    @Test
    void baselineComparisonFlagsOverFourTimesTheAverageAndCapsAt100(@TempDir Path dir) {
        // An empty configuration leaves the defaults, so storage is SQLite in dir.
        Database db = new Database(dir.toFile(), Logger.getLogger("test"), new Config(new FileConfiguration(Map.of())));
        db.connect();
        AnalysisEngine.Report report = new AnalysisEngine.Report();
        Map<String, Integer> counts = Map.of("DIAMOND_ORE", 6, "DEEPSLATE_DIAMOND_ORE", 4, "IRON_ORE", 9);
        // 6 + 4 diamond ores over 2 hours are 5.0 per hour.
        engine.applyBaselineComparison(report, counts, 2, db);
        assertEquals(0, report.score, "no baseline yet");

        db.setBaseline("diamond_per_hour", 1.25); // 10 diamonds in 2 hours is exactly 4x: not flagged
        db.setBaseline("iron_per_hour", 0.1);     // 9 iron is under the 10 blocks the rule needs
        engine.applyBaselineComparison(report, counts, 2, db);
        assertEquals(0, report.score);

        db.setBaseline("diamond_per_hour", 1.2);
        report.score = 90;
        engine.applyBaselineComparison(report, counts, 0, db);
        assertEquals(90, report.score, "an empty span is skipped");
        engine.applyBaselineComparison(report, counts, 2, db);
        // 5.0 / 1.2 is about 4.17, over four times, so the score rises from 90 and stops at 100.
        assertEquals(100, report.score);
        assertEquals(List.of("diamond/hour (5.0) is 4.2x the server average (1.2)"), report.reasons);
        db.close();
    }

    @Test
    void clustersAndDepthBandsRoundNegativeCoordinatesDown() {
        List<ClusterDetector.Cluster> cells = new ClusterDetector().detect(List.of(
                breakAt(STEVE, 0, -1, -1, -16, "STONE"), breakAt(ALEX, 0, -16, -16, -1, "STONE"),
                breakAt(STEVE, 0, 0, 0, 0, "STONE"), breakAt(ALEX, 0, -1, 0, 0, "STONE")), 16);
        assertEquals(1, cells.size());
        // Cells are found by dividing by 16 and rounding down: -1 and -16 both land in -16, so the
        // first two records, one per player, share a cell, while 0,0,0 and -1,0,0 fall in
        // different x cells.
        assertEquals(List.of(-16, -16, -16, 2), List.of(cells.get(0).x, cells.get(0).y, cells.get(0).z, cells.get(0).events));

        List<String> bands = new HeatmapRenderer().renderByDepth(List.of(
                breakAt(STEVE, 0, 0, -1, 0, "STONE"), breakAt(STEVE, 0, 0, -16, 0, "STONE"), breakAt(STEVE, 0, 0, 0, 0, "STONE")));
        // y -1 and -16 both belong to band -16 and y 0 to band 0; bands run from highest to
        // lowest, with 15 bars per event.
        assertEquals(List.of("Y 0    " + "█".repeat(15) + " (1)", "Y -16  " + "█".repeat(30) + " (2)"), bands);
    }
}
