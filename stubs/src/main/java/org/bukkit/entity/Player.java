// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

/** A player of the stand-in server. What it receives is printed by the server. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID id;
    /** Set by the server at each join. An op has every permission. */
    public boolean op;
    public boolean online;
    private Inventory openInventory;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public void sendMessage(String message) { Bukkit.server.print(name, message); }

    @Override
    public boolean hasPermission(String permission) { return op || Bukkit.server.grantsByDefault(permission); }

    public boolean performCommand(String commandLine) { return Bukkit.server.dispatch(this, commandLine); }

    public boolean teleport(Location to) {
        setLocation(to);
        Bukkit.server.print(name, "teleported to " + to);
        return true;
    }

    public void openInventory(Inventory inventory) {
        Bukkit.getPluginManager().callEvent(new InventoryOpenEvent(this, inventory));
        openInventory = inventory;
        Bukkit.server.show(name, inventory);
    }

    public void closeInventory() {
        if (openInventory == null) return;
        openInventory = null;
        Bukkit.server.print(name, "closed the inventory");
    }

    public Inventory getOpenInventory() { return openInventory; }
}
