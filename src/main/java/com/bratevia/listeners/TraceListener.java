/*
 * Writes one InteractionRecord for each block break, block place, direct player damage to an
 * entity, and opening of an inventory held by a container block. Each record carries the target's
 * block coordinates, world, material or entity type name, and an action tag: BREAK, PLACE, DAMAGE
 * or INV_OPEN. Yaw and pitch come from the acting player, not the target, and ReplayManager reuses
 * them to face staff the same way. Each insert is handed to an async task, so event handling does
 * not wait on the database.
 */
package com.bratevia.listeners;

import com.bratevia.db.Database;
import com.bratevia.model.InteractionRecord;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.plugin.Plugin;

public class TraceListener implements Listener {

    private final Database db;
    private final Plugin plugin;

    public TraceListener(Database db, Plugin plugin) {
        this.db = db;
        this.plugin = plugin;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        record(e.getPlayer(),
                e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ(),
                e.getBlock().getWorld().getName(),
                e.getBlock().getType().name(), "BREAK");
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        record(e.getPlayer(),
                e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ(),
                e.getBlock().getWorld().getName(),
                e.getBlock().getType().name(), "PLACE");
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        // Only a Player damager counts. Damage dealt through a projectile has the projectile as
        // damager and is not recorded.
        if (!(e.getDamager() instanceof Player p)) return;
        Entity victim = e.getEntity();
        // The victim's position is rounded to block coordinates, and the block field holds the
        // entity type name, such as ZOMBIE.
        record(p,
                victim.getLocation().getBlockX(), victim.getLocation().getBlockY(), victim.getLocation().getBlockZ(),
                victim.getWorld().getName(),
                victim.getType().name(), "DAMAGE");
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        // Only inventories whose holder is a container block state are logged. Player inventories
        // and menus such as GuiMenu are skipped.
        if (!(e.getInventory().getHolder() instanceof Container container)) return;
        Block b = container.getBlock();
        record(p,
                b.getX(), b.getY(), b.getZ(),
                b.getWorld().getName(),
                b.getType().name(), "INV_OPEN");
    }

    private void record(Player p, int x, int y, int z, String world, String block, String action) {
        // The timestamp is taken on the event thread, so stored times follow event order even
        // though the inserts run asynchronously.
        InteractionRecord r = new InteractionRecord(
                p.getUniqueId(), System.currentTimeMillis(), world, x, y, z, block, action,
                p.getLocation().getYaw(), p.getLocation().getPitch());
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> db.insertInteraction(r));
    }
}
