package com.bratevia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.stub.StubServer;

/** The plug-in as the stand-in server enables it from a plugins folder of the test's, with what the server prints. */
final class TestServer implements AutoCloseable {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StubServer server;
    final File dataFolder;

    TestServer(Path pluginsDir) throws ReflectiveOperationException {
        server = new StubServer(pluginsDir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        dataFolder = pluginsDir.resolve("BrateVia").toFile();
        server.start();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) server.line(line);
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    /** The rows of an SQL query on the plug-in's SQLite file, columns joined by "|". */
    List<String> rows(String sql) throws SQLException {
        return rows("jdbc:sqlite:" + new File(dataFolder, "bratevia.db"), sql);
    }

    static List<String> rows(String url, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) columns.add(rs.getString(i));
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }

    @Override
    public void close() { server.stop(); }
}
