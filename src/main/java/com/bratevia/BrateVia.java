/*
 * Starts and stops the plug-in. On enable it writes the default config if absent, reads it into
 * Config and opens a Database. If that connection succeeds, it registers the four listeners, the
 * /ghost executor and the baseline task, all sharing that one Database. On disable it cancels the
 * plug-in's scheduled tasks and then closes the database.
 */
package com.bratevia;

import com.bratevia.commands.GhostCommand;
import com.bratevia.db.BaselineTask;
import com.bratevia.db.Database;
import com.bratevia.gui.GuiListener;
import com.bratevia.listeners.GriefListener;
import com.bratevia.listeners.SessionListener;
import com.bratevia.listeners.TraceListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BrateVia extends JavaPlugin {

    private Database db;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when the data folder has none, so an edited file is
        // kept.
        saveDefaultConfig();
        Config config = new Config(getConfig());
        db = new Database(getDataFolder(), getLogger(), config);
        if (!db.connect()) {
            // Without its database the plug-in can neither record nor answer, so it turns itself off.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new TraceListener(db, this), this);
        pm.registerEvents(new GriefListener(db, config, this), this);
        pm.registerEvents(new SessionListener(db, this), this);
        pm.registerEvents(new GuiListener(), this);
        // getCommand returns null unless plugin.yml declares "ghost".
        getCommand("ghost").setExecutor(new GhostCommand(this, db));

        // First run 5 seconds (100 ticks) after enable, then hourly.
        new BaselineTask(db, getLogger()).runTaskTimerAsynchronously(this, 100L, 20L * 3600L);
    }

    @Override
    public void onDisable() {
        Bukkit.getScheduler().cancelTasks(this);
        // db is null only if enable stopped before creating it; after a failed connect it is set
        // and still closed here.
        if (db != null) db.close();
    }
}
