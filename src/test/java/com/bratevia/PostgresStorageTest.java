/*
 * Runs the plug-in twice against the local PostgreSQL database "test", reusing one plugins folder.
 * The first run records Steve's breaks, a door burst, his session and the first baselines. The
 * second run, on a new server, must still find the trace and the burst through /ghost. The tables
 * are dropped before the runs, so data from earlier runs cannot satisfy the checks.
 */
package com.bratevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PostgreSQL storage against the local server's database "test" (localhost:5432, trust authentication). */
class PostgresStorageTest {
    private static final String URL = "jdbc:postgresql://localhost:5432/test?user=postgres";

    @Test
    void everyStatementWorksOnPostgresAndASecondEnableKeepsTheData(@TempDir Path plugins) throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            c.createStatement().execute("DROP TABLE IF EXISTS interactions, grief_events, sessions, baselines");
        }
        Path config = Files.createDirectories(plugins.resolve("BrateVia")).resolve("config.yml");
        // Only the storage type and database name are changed, so the bundled file must contain
        // exactly these two strings.
        Files.writeString(config, Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("type: sqlite", "type: postgresql").replace("database: bratevia", "database: test"));

        try (TestServer server = new TestServer(plugins)) {
            String out = server.run("join Admin op", "join Steve", "repeat 6 break Steve DIAMOND_ORE 1 12 1",
                    "repeat 15 break Steve OAK_DOOR 2 64 2", "quit Steve", "tick 100");
            assertTrue(out.contains("[Admin] [BrateVia] Steve removed 15 doors"), out);
            assertTrue(out.contains("[Admin] [BrateVia] Session summary for Steve: 21 blocks broken, 6 valuables"), out);
        }
        try (TestServer server = new TestServer(plugins)) {
            String out = server.run("join Admin op", "join Steve", "cmd Admin ghost trace Steve", "cmd Admin ghost grief Steve");
            assertTrue(out.contains("[Admin] Trace of Steve: 21 events"), out);
            assertTrue(out.contains("[Admin] DOOR_DESTROY x15 within 0 blocks in 60s"), out);
        }
        assertEquals(List.of("21|6|Ignored all common ores while mining valuables"),
                TestServer.rows(URL, "SELECT blocks_broken, valuables_mined, anomalies FROM sessions"));
        // Six diamonds over 24 hours give 0.25; PostgreSQL returns the zero rates as 0, where
        // SQLite gave 0.0.
        assertEquals(List.of("coal_per_hour|0", "diamond_per_hour|0.25", "iron_per_hour|0"),
                TestServer.rows(URL, "SELECT metric, value FROM baselines ORDER BY metric"));
    }
}
