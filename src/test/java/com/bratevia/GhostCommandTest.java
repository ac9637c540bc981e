/*
 * Drives /ghost through TestServer console lines and checks what each receiver was sent. The op
 * Admin, Steve, Alex and Carl join before every test. Steve breaks stone at y 70 and two diamond
 * ores deep underground, Alex breaks one stone, and Carl breaks nothing. Each test issues
 * sub-commands as Admin or the console and matches the lines, which are prefixed with the
 * receiver's name; run returns only the output of its own lines.
 */
package com.bratevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each /ghost sub-command as an op uses it after Steve and Alex have acted. */
class GhostCommandTest {
    private TestServer server;

    @BeforeEach
    void start(@TempDir Path plugins) throws Exception {
        server = new TestServer(plugins);
        server.run("join Admin op", "join Steve", "join Alex", "join Carl", "break Steve STONE 1 70 1");
        Thread.sleep(5); // so that the first and last record are apart
        server.run("break Steve DIAMOND_ORE 2 -5 2", "break Steve DEEPSLATE_DIAMOND_ORE 3 -6 3", "break Alex STONE 4 70 4");
    }

    @AfterEach
    void stop() { server.close(); }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "no \"" + part + "\" in:\n" + out);
    }

    @Test
    void traceReportsCountsScoreAndTheBaselineComparison() {
        // Eight more diamond breaks bring Steve to 11 events, and tick 100 reaches the baseline
        // task's first run, so trace has a server average to compare with.
        server.run("repeat 8 break Steve DIAMOND_ORE 9 -9 9", "tick 100");
        assertHas(server.run("cmd Admin ghost trace Steve"), "[Admin] Trace of Steve: 11 events", "[Admin]   STONE: 1",
                "[Admin]   DIAMOND_ORE: 9", "[Admin]   DEEPSLATE_DIAMOND_ORE: 1", "[Admin] Suspicion score: 40%",
                "[Admin]   - Ignored all common ores while mining valuables", "x the server average (0.4)");
    }

    @Test
    void replayStepsTeleportTheStaffMemberAndPlayRunsToTheEnd() {
        // Without a radius the replay covers Steve's three records in order, each step teleporting
        // to the block's centre one above it: STONE at 1,70,1 gives 1.5 71.0 1.5.
        assertHas(server.run("cmd Admin ghost replay Steve"), "[Admin] teleported to world 1.5 71.0 1.5", "[1/3]");
        assertHas(server.run("cmd Admin ghost next"), "[Admin] teleported to world 2.5 -4.0 2.5", "[2/3]");
        assertHas(server.run("cmd Admin ghost play"), "[Admin] teleported to world 3.5 -5.0 3.5", "[3/3]");
        assertHas(server.run("tick 20"), "[Admin] Replay reached the end.");
        // With radius 2 around 2,-5,2 only the two diamond ores (2,-5,2 and 3,-6,3) remain, so the
        // replay has 2 steps.
        assertHas(server.run("move Admin 2 -5 2", "cmd Admin ghost replay Steve 2"), "[1/2]", "DIAMOND_ORE @ 2,-5,2");
    }

    @Test
    void heatmapShowsTheDepthBands() {
        // The stone at y 70 falls in band 64 and both ores, at -5 and -6, in band -16; each event
        // draws 15 bars.
        assertHas(server.run("cmd Admin ghost heatmap Steve"), "[Admin] Depth heatmap of Steve:",
                "[Admin] Y 64   " + "█".repeat(15) + " (1)", "[Admin] Y -16  " + "█".repeat(30) + " (2)");
    }

    @Test
    void griefListsTheStoredBursts() {
        // Fifteen door breaks at one spot make a DOOR_DESTROY burst, so its stored radius is 0.
        server.run("repeat 15 break Steve OAK_DOOR 6 64 6");
        // The console may run grief, and Alex, who has no bursts, gets the plain empty answer.
        assertHas(server.run("console ghost grief Steve", "cmd Admin ghost grief Alex"),
                "[console] DOOR_DESTROY x15 within 0 blocks in 60s, confidence 60%, world 6,64,6 at ",
                "[Admin] No grief events for Alex.");
    }

    @Test
    void exportWritesTheTrailAsJson() throws Exception {
        server.run("repeat 15 break Steve OAK_DOOR 6 64 6");
        Matcher path = Pattern.compile("Exported Steve to (\\S+)").matcher(server.run("cmd Admin ghost export Steve"));
        assertTrue(path.find());
        JsonObject json = JsonParser.parseString(Files.readString(Path.of(path.group(1)))).getAsJsonObject();
        assertEquals("Steve", json.get("player").getAsString());
        // 18 is the three setup breaks plus the 15 doors; element 1 is the first diamond ore, so
        // interactions keep record order.
        assertEquals(18, json.get("interactionCount").getAsInt());
        assertEquals("DIAMOND_ORE", json.getAsJsonArray("interactions").get(1).getAsJsonObject().get("block").getAsString());
        assertEquals(15, json.getAsJsonObject("blockCounts").get("OAK_DOOR").getAsInt());
        assertEquals("DOOR_DESTROY", json.getAsJsonArray("griefEvents").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    void guiShowsTheTargetAndItsClicksRunTheSubCommands() {
        // Slot 4 shows Steve's score and record count from the setup trail, 0% and 3 events; slot
        // 13 is the heatmap button.
        assertHas(server.run("cmd Admin ghost gui Steve"), "[Admin] opened \"BrateVia: Steve\"",
                "[Admin]   slot 4 PLAYER_HEAD \"Steve\" Risk: 0% | Events: 3", "[Admin]   slot 13 MAP \"Heatmap\"");
        // The click closes the menu and prints the same heatmap as /ghost heatmap.
        assertHas(server.run("click Admin 13"), "[Admin] closed the inventory", "[Admin] Depth heatmap of Steve:");
    }

    @Test
    void clustersNameThePlayersOfEachSharedCell() {
        // At radius 100, Steve's stone at 1,70,1 and Alex's at 4,70,4 share cell 0,64,0; at radius
        // 5 no cell keeps two players.
        assertHas(server.run("cmd Admin ghost clusters 100"), "[Admin] Cell 0,64,0: Alex, Steve (2 events)");
        assertHas(server.run("cmd Admin ghost clusters 5"), "[Admin] No area within 5 blocks was shared by several players.");
    }

    @Test
    void mistakesGetAPlainAnswer() {
        assertHas(server.run("cmd Admin ghost trace Bob"), "[Admin] Unknown player: Bob");
        assertHas(server.run("cmd Admin ghost next"), "[Admin] No active replay.");
        // Carl joined, so his name resolves, but he broke nothing.
        assertHas(server.run("cmd Admin ghost trace Carl"), "[Admin] No recorded events for Carl.");
        assertHas(server.run("cmd Admin ghost replay Steve far"), "[Admin] Radius must be a whole number of blocks: far");
        assertHas(server.run("cmd Admin ghost fly"), "[Admin] Usage: /ghost");
        assertHas(server.run("console ghost clusters 5"), "[console] Only players can use /ghost clusters.");
    }
}
