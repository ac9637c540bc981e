/*
 * Wraps a single JDBC Connection to either a SQLite file or PostgreSQL, chosen from
 * config.storageType, and holds all SQL for interactions, grief events, sessions and baselines.
 * connect must succeed before any other method, because each one prepares statements on that
 * connection. Every read and write catches SQLException and logs a warning instead of throwing.
 * Reads return the rows collected so far, possibly none, and getBaseline returns its default. raw
 * hands the same connection to BaselineTask for its aggregate query.
 */
package com.bratevia.db;

import com.bratevia.Config;
import com.bratevia.model.GriefEvent;
import com.bratevia.model.InteractionRecord;
import com.bratevia.model.SessionReport;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Storage abstraction supporting SQLite (default, zero-config) and PostgreSQL.
 */
public class Database {

    /**
     * Set by connect and reused by every query method. It stays null until connect runs.
     */
    private Connection conn;
    private final File dbFile;
    private final Logger logger;
    private final Config config;
    private final boolean postgres;

    public Database(File dataFolder, Logger logger, Config config) {
        this.dbFile = new File(dataFolder, "bratevia.db");
        this.logger = logger;
        this.config = config;
        // Any storageType other than "postgresql", ignoring case, selects SQLite.
        this.postgres = "postgresql".equalsIgnoreCase(config.storageType);
    }

    /** Opens the connection and creates the tables; false when either fails. */
    public boolean connect() {
        try {
            if (postgres) {
                // Host, port and database name form the URL. User and password go to getConnection
                // separately.
                String url = "jdbc:postgresql://" + config.pgHost + ":" + config.pgPort + "/" + config.pgDatabase;
                conn = DriverManager.getConnection(url, config.pgUser, config.pgPassword);
            } else {
                // The mkdirs result is ignored. If the folder cannot be created, getConnection
                // throws and connect returns false.
                if (!dbFile.getParentFile().exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    dbFile.getParentFile().mkdirs();
                }
                conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            }

            // Note on PG vs SQLite dialect differences:
            // PG uses SERIAL, SQLite uses INTEGER PRIMARY KEY AUTOINCREMENT.
            String pk = postgres ? "SERIAL PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT";

            // CREATE ... IF NOT EXISTS lets connect run on every start. Existing tables are left
            // with whatever columns they already have.
            try (Statement s = conn.createStatement()) {
                s.execute("CREATE TABLE IF NOT EXISTS interactions ("
                        + "id " + pk + ", player TEXT NOT NULL, timestamp BIGINT NOT NULL, "
                        + "world TEXT NOT NULL,x INTEGER, y INTEGER, z INTEGER, "
                        + "block TEXT, action TEXT, yaw REAL, pitch REAL);");
                // Matches the player-and-timestamp filter in queryPlayer and queryGriefEvents'
                // sibling table. queryRegion filters only by world and time in SQL.
                s.execute("CREATE INDEX IF NOT EXISTS idx_player_time ON interactions(player, timestamp);");
                s.execute("CREATE INDEX IF NOT EXISTS idx_world_xyz ON interactions(world, x, y, z);");

                s.execute("CREATE TABLE IF NOT EXISTS grief_events ("
                        + "id " + pk + ", player TEXT NOT NULL, type TEXT NOT NULL, "
                        + "count INTEGER,radius INTEGER, duration_seconds INTEGER, "
                        + "timestamp BIGINT, confidence INTEGER, world TEXT, "
                        + "x INTEGER, y INTEGER, z INTEGER);");

                s.execute("CREATE TABLE IF NOT EXISTS sessions ("
                        + "id " + pk + ", player TEXT NOT NULL, join_time BIGINT, "
                        + "quit_time BIGINT,blocks_broken INTEGER, valuables_mined INTEGER, "
                        + "distance DOUBLE PRECISION, anomalies TEXT);");

                // The metric primary key is the conflict target that setBaseline's upsert depends
                // on.
                s.execute("CREATE TABLE IF NOT EXISTS baselines ("
                        + "metric TEXT PRIMARY KEY, value DOUBLE PRECISION);");
            }
            return true;
        } catch (SQLException e) {
            logger.severe("BrateVia DB connect failed: " + e.getMessage());
            return false;
        }
    }

    public void close() {
        // Does nothing if connect never assigned conn. Close errors are discarded.
        try { if (conn != null) conn.close(); } catch (SQLException ignored) {}
    }

    // ---------------- Interaction writes ----------------

    public void insertInteraction(InteractionRecord r) {
        // Parameter indices 1–10 follow the column list order exactly.
        String sql = "INSERT INTO interactions (player,timestamp,world,x,y,z,block,action,yaw,pitch) VALUES (?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, r.player.toString());
            ps.setLong(2, r.timestamp);
            ps.setString(3, r.world);
            ps.setInt(4, r.x); ps.setInt(5, r.y); ps.setInt(6, r.z);
            ps.setString(7, r.block); ps.setString(8, r.action);
            ps.setFloat(9, r.yaw); ps.setFloat(10, r.pitch);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning("BrateVia insert failed: " + e.getMessage());
        }
    }

    // ---------------- Interaction reads ----------------

    public List<InteractionRecord> queryPlayer(UUID player, String world, int cx, int cy, int cz, int radius, long sinceMillis) {
        List<InteractionRecord> out = new ArrayList<>();
        // A null world searches all worlds. Distance filtering happens in Java after rows are
        // fetched, because SQL narrows only by player, time and world.
        String sql = "SELECT * FROM interactions WHERE player=? AND timestamp>=? "
                + (world != null ? "AND world=? " : "") + "ORDER BY timestamp ASC";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            int i = 1;
            ps.setString(i++, player.toString());
            ps.setLong(i++, sinceMillis);
            if (world != null) ps.setString(i++, world);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int x = rs.getInt("x"); int y = rs.getInt("y"); int z = rs.getInt("z");
                    // A radius of 0 or less disables the distance check. Example: with centre
                    // (0,64,0) and radius 5, a row at (3,64,4) is at distance 5 and is kept, while
                    // (3,64,5), at about 5.83, is dropped.
                    if (radius > 0) {
                        double dist = Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2) + Math.pow(z - cz, 2));
                        if (dist > radius) continue;
                    }
                    out.add(new InteractionRecord(
                            UUID.fromString(rs.getString("player")),
                            rs.getLong("timestamp"), rs.getString("world"),
                            x, y, z, rs.getString("block"), rs.getString("action"),
                            rs.getFloat("yaw"), rs.getFloat("pitch")));
                }
            }
        } catch (SQLException e) {
            logger.warning("BrateVia query failed: " + e.getMessage());
        }
        return out;
    }

    /**
     * Unlike queryPlayer, the radius is always applied, so radius 0 keeps only rows exactly at the
     * centre block.
     */
    public List<InteractionRecord> queryRegion(String world, int cx, int cy, int cz, int radius, long sinceMillis) {
        List<InteractionRecord> out = new ArrayList<>();
        String sql = "SELECT * FROM interactions WHERE world=? AND timestamp>=? ORDER BY timestamp ASC";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, world);
            ps.setLong(2, sinceMillis);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int x = rs.getInt("x"); int y = rs.getInt("y"); int z = rs.getInt("z");
                    double dist = Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2) + Math.pow(z - cz, 2));
                    if (dist > radius) continue;
                    out.add(new InteractionRecord(
                            UUID.fromString(rs.getString("player")),
                            rs.getLong("timestamp"), rs.getString("world"),
                            x, y, z, rs.getString("block"), rs.getString("action"),
                            rs.getFloat("yaw"), rs.getFloat("pitch")));
                }
            }
        } catch (SQLException e) {
            logger.warning("BrateVia region query failed: " + e.getMessage());
        }
        return out;
    }

    // ---------------- Grief events ----------------

    public void insertGriefEvent(GriefEvent g) {
        // Eleven parameters, bound in the same order as the column list.
        String sql = "INSERT INTO grief_events (player,type,count,radius,duration_seconds,timestamp,confidence,world,x,y,z) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, g.player.toString());
            ps.setString(2, g.type); ps.setInt(3, g.count); ps.setInt(4, g.radius);
            ps.setInt(5, g.durationSeconds); ps.setLong(6, g.timestamp);
            ps.setInt(7, g.confidence); ps.setString(8, g.world);
            ps.setInt(9, g.x); ps.setInt(10, g.y); ps.setInt(11, g.z);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning("BrateVia grief insert failed: " + e.getMessage());
        }
    }

    public List<GriefEvent> queryGriefEvents(UUID player, long sinceMillis) {
        List<GriefEvent> out = new ArrayList<>();
        // Newest first, unlike the interaction queries, which return oldest first.
        String sql = "SELECT * FROM grief_events WHERE player=? AND timestamp>=? ORDER BY timestamp DESC";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, player.toString());
            ps.setLong(2, sinceMillis);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    GriefEvent g = new GriefEvent();
                    g.player = UUID.fromString(rs.getString("player"));
                    g.type = rs.getString("type");
                    g.count = rs.getInt("count"); g.radius = rs.getInt("radius");
                    g.durationSeconds = rs.getInt("duration_seconds");
                    g.timestamp = rs.getLong("timestamp");
                    g.confidence = rs.getInt("confidence");
                    g.world = rs.getString("world");
                    g.x = rs.getInt("x"); g.y = rs.getInt("y"); g.z = rs.getInt("z");
                    out.add(g);
                }
            }
        } catch (SQLException e) {
            logger.warning("BrateVia grief query failed: " + e.getMessage());
        }
        return out;
    }

    // ---------------- Sessions ----------------

    public void insertSession(SessionReport r) {
        // anomalies is stored as whatever text the SessionReport holds.
        String sql = "INSERT INTO sessions (player,join_time,quit_time,blocks_broken,valuables_mined,distance,anomalies) VALUES (?,?,?,?,?,?,?)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, r.player.toString());
            ps.setLong(2, r.joinTime); ps.setLong(3, r.quitTime);
            ps.setInt(4, r.blocksBroken); ps.setInt(5, r.valuablesMined);
            ps.setDouble(6, r.distance); ps.setString(7, r.anomalies);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.warning("BrateVia session insert failed: " + e.getMessage());
        }
    }

    // ---------------- Baselines ----------------

    public void setBaseline(String metric, double value) {
        try {
            // An upsert form accepted by both SQLite and PostgreSQL. excluded.value is the value
            // from the attempted insert, so calling setBaseline with 2.0 then 3.0 leaves one row
            // holding 3.0.
            String sql = "INSERT INTO baselines (metric, value) VALUES (?,?) "
                    + "ON CONFLICT (metric) DO UPDATE SET value=excluded.value";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, metric); ps.setDouble(2, value);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            logger.warning("BrateVia baseline set failed: " + e.getMessage());
        }
    }

    /**
     * Returns def both when the metric has no row and when the query fails. AnalysisEngine passes
     * -1 so either case skips its comparison.
     */
    public double getBaseline(String metric, double def) {
        String sql = "SELECT value FROM baselines WHERE metric=?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, metric);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getDouble("value");
            }
        } catch (SQLException e) {
            logger.warning("BrateVia baseline get failed: " + e.getMessage());
        }
        return def;
    }

    /**
     * Returns the shared live connection, which is null before connect. Closing it would break
     * every later call on this Database.
     */
    public Connection raw() { return conn; }

    public boolean isPostgres() { return postgres; }
}
