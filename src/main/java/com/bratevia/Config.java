package com.bratevia;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The plug-in's settings from config.yml: storage and the grief burst thresholds.
 */
public class Config {
    public final String storageType;
    public final String pgHost;
    public final int pgPort;
    public final String pgDatabase;
    public final String pgUser;
    public final String pgPassword;
    private final FileConfiguration file;

    public Config(FileConfiguration file) {
        this.file = file;
        storageType = file.getString("storage.type", "sqlite");
        pgHost = file.getString("storage.postgresql.host", "localhost");
        pgPort = file.getInt("storage.postgresql.port", 5432);
        pgDatabase = file.getString("storage.postgresql.database", "bratevia");
        pgUser = file.getString("storage.postgresql.user", "postgres");
        pgPassword = file.getString("storage.postgresql.password", "");
    }

    /** Events of one kind, such as "tnt", that make a burst within thresholdSeconds. */
    public int thresholdCount(String name, int def) { return file.getInt("thresholds." + name + ".count", def); }

    public int thresholdSeconds(String name, int def) { return file.getInt("thresholds." + name + ".seconds", def); }
}
