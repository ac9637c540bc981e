/*
 * Checks what the listeners write to the plug-in's SQLite tables and what they tell staff, and
 * when the baseline task fills its table. Admin is the only op; Bob and Steve are ordinary players
 * and must receive no alert.
 */
package com.bratevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The listener jobs and the baseline task, through the plug-in as the stand-in server enables it. */
class PluginJobsTest {
    private TestServer server;

    @BeforeEach
    void start(@TempDir Path plugins) throws Exception {
        server = new TestServer(plugins);
        server.run("join Admin op", "join Bob", "join Steve");
    }

    @AfterEach
    void stop() { server.close(); }

    @Test
    void eachInteractionIsLoggedWithItsActionTypeAndPosition() throws Exception {
        server.run("break Steve STONE 1 2 3", "place Steve DIRT -4 5 -6", "damage Steve ZOMBIE 7.5 8 9.9",
                "open Steve BARREL 10 11 12");
        // The damage at 7.5 8 9.9 is stored in whole blocks as 7|8|9; breaking, placing, damaging
        // and opening map to BREAK, PLACE, DAMAGE and INV_OPEN.
        assertEquals(List.of("BREAK|STONE|1|2|3", "PLACE|DIRT|-4|5|-6", "DAMAGE|ZOMBIE|7|8|9", "INV_OPEN|BARREL|10|11|12"),
                server.rows("SELECT action, block, x, y, z FROM interactions ORDER BY id"));
    }

    @Test
    void griefBurstsAreStoredAndAlertedToStaffAtTheirThresholds() throws Exception {
        // The stored radius is the distance to the last event: from 5,64,5 to 8,64,9 is 3 and 4
        // blocks, which gives 5; the chest and door pairs are 1 block apart.
        assertBurst(100, "place Steve TNT 5 64 5", "place Steve TNT 8 64 9", "placed 100 TNT within 5 blocks in 20s");
        assertBurst(20, "break Steve CHEST 1 64 1", "break Steve BARREL 1 64 2", "destroyed 20 chests within 1 blocks in 60s");
        assertBurst(15, "break Steve OAK_DOOR 2 64 2", "break Steve IRON_DOOR 2 65 2", "removed 15 doors within 1 blocks in 60s");
        // Each row holds the last event's coordinates, a 20-second window for TNT and 60 for the
        // others, and confidence 60.
        assertEquals(List.of("TNT|100|5|20|60|8|64|9", "CHEST_DESTROY|20|1|60|60|1|64|2", "DOOR_DESTROY|15|1|60|60|2|65|2"),
                server.rows("SELECT type, count, radius, duration_seconds, confidence, x, y, z FROM grief_events ORDER BY id"));
    }

    /** One event short of the threshold nothing happens; the last one, elsewhere, alerts staff and the console. */
    private void assertBurst(int threshold, String line, String lastLine, String alert) {
        // threshold - 1 events must print nothing at all.
        assertEquals("", server.run("repeat " + (threshold - 1) + " " + line));
        String out = server.run(lastLine);
        assertTrue(out.contains("[Admin] [BrateVia] Steve " + alert + " (confidence 60%)"), out);
        assertTrue(out.contains("[console] [BrateVia] Steve " + alert), out);
        // Neither non-op gets a line, not even Steve about his own burst.
        assertFalse(out.contains("[Bob]") || out.contains("[Steve]"), out);
    }

    @Test
    void quittingStoresTheSessionAndAlertsStaffOnlyWhenThereAreReasons() throws Exception {
        String out = server.run("move Steve 3.5 64 0.5", "move Steve 3.6 64 0.5", "repeat 6 break Steve DIAMOND_ORE 4 12 4",
                "break Steve GOLD_ORE 4 11 4", "quit Steve", "break Bob STONE 0 60 0", "quit Bob");
        // Six diamond ores and one gold ore are seven valuables with no common ore, which gives
        // 25% and that one reason.
        assertTrue(out.contains("[Admin] [BrateVia] Session summary for Steve: 7 blocks broken, 7 valuables, score 25% — "
                + "Ignored all common ores while mining valuables"), out);
        // Bob's session has no reason, so no summary is sent; its row still exists, with an empty
        // anomalies column.
        assertFalse(out.contains("Bob"), out);
        assertEquals(List.of("7|7|3.0|Ignored all common ores while mining valuables", "1|0|0.0|"),
                server.rows("SELECT blocks_broken, valuables_mined, distance, anomalies FROM sessions ORDER BY id"));
    }

    @Test
    void baselinesAreTheHourlyRatesOfTheLastDay() throws Exception {
        server.run("repeat 12 break Steve DIAMOND_ORE 1 12 1", "repeat 12 break Steve DEEPSLATE_DIAMOND_ORE 1 -8 1",
                "repeat 6 break Steve IRON_ORE 1 40 1", "place Steve COAL_ORE 1 40 2", "tick 99");
        // tick 99 is one short of the first run, which comes 100 ticks after enable.
        assertEquals(List.of(), server.rows("SELECT * FROM baselines"));
        server.run("tick");
        // Rates are counts over 24 hours: 24 diamond-type breaks give 1.0 and 6 iron give 0.25,
        // while the COAL_ORE was placed, not broken, so coal stays 0.0.
        assertEquals(List.of("coal_per_hour|0.0", "diamond_per_hour|1.0", "iron_per_hour|0.25"),
                server.rows("SELECT metric, value FROM baselines ORDER BY metric"));
    }
}
