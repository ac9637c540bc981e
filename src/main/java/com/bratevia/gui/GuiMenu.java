/*
 * Builds a 27-slot chest inventory for one target player and sets itself as its holder, so
 * GuiListener can recognise the menu and read targetName. Slot 4 holds a summary head with risk
 * and event count. Six buttons in slots 11 to 24 carry the display names that GuiListener matches
 * after stripping colour. The inventory is built once in the constructor, and open shows that same
 * instance.
 */
package com.bratevia.gui;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiMenu implements InventoryHolder {
    private final Inventory inv;
    /**
     * Read by GuiListener to build the command for each button.
     */
    public final String targetName;

    public GuiMenu(String targetName, int riskScore, int eventCount) {
        this.targetName = targetName;
        inv = Bukkit.createInventory(this, 27, ChatColor.DARK_AQUA + "BrateVia: " + targetName);
        // Shows the target with the colour-coded risk percentage and the event count as lore
        // lines.
        inv.setItem(4, item(Material.PLAYER_HEAD,
                ChatColor.AQUA + targetName,
                ChatColor.GRAY + "Risk: " + riskColor(riskScore) + riskScore + "%",
                ChatColor.GRAY + "Events: " + ChatColor.WHITE + eventCount));
        inv.setItem(11, item(Material.CLOCK, ChatColor.YELLOW + "Replay", ChatColor.GRAY + "Step through this player's timeline"));
        inv.setItem(13, item(Material.MAP, ChatColor.YELLOW + "Heatmap", ChatColor.GRAY + "View mining depth heatmap"));
        inv.setItem(15, item(Material.BOOK, ChatColor.YELLOW + "Statistics", ChatColor.GRAY + "Full /ghost trace report"));
        inv.setItem(20, item(Material.CHEST, ChatColor.YELLOW + "Grief Events", ChatColor.GRAY + "View flagged grief incidents"));
        inv.setItem(22, item(Material.PAPER, ChatColor.YELLOW + "Export Evidence", ChatColor.GRAY + "Save a JSON report"));
        inv.setItem(24, item(Material.BARRIER, ChatColor.RED + "Close", ChatColor.GRAY + " "));
    }

    private String riskColor(int score) {
        // Thresholds: 70 and above is red, 40 to 69 yellow, below 40 green. For example, a score
        // of 55 shows yellow.
        return (score >= 70 ? ChatColor.RED : score >= 40 ? ChatColor.YELLOW : ChatColor.GREEN).toString();
    }

    /**
     * Sets the given display name and one lore line per extra argument on a fresh item of the
     * material.
     */
    private ItemStack item(Material mat, String name, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of(lore));
        it.setItemMeta(meta);
        return it;
    }

    public void open(Player p) { p.openInventory(inv); }

    @Override
    public Inventory getInventory() { return inv; }
}
