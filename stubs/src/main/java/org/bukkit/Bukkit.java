// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.stub.StubServer;

/** Static access to the running stand-in server. */
public final class Bukkit {
    /** Set by {@link StubServer#start()}. */
    public static StubServer server;

    private Bukkit() {}

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static PluginManager getPluginManager() { return server.pluginManager; }

    public static World getWorld(String name) { return server.worlds.get(name); }

    public static Collection<Player> getOnlinePlayers() { return server.online(); }

    /** Everyone who has joined since the server started. */
    public static OfflinePlayer[] getOfflinePlayers() { return server.players.values().toArray(new OfflinePlayer[0]); }

    public static CommandSender getConsoleSender() { return server.console; }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
