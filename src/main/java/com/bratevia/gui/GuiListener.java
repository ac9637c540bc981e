/*
 * Handles clicks in any inventory whose holder is a GuiMenu. The item's colour-stripped display
 * name is mapped to a ghost subcommand, which runs as the clicking player with the menu's target
 * name appended, and then the menu closes.
 */
package com.bratevia.gui;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof GuiMenu menu)) return;
        // The click is cancelled before any other check, so no item can be taken out of or moved
        // within the menu, even by clicks that are otherwise ignored.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player p)) return;
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        ItemMeta meta = clicked.getItemMeta();
        // Matching relies on the display names set in GuiMenu. A name with no case here, such as
        // the summary head showing the target's name, does nothing but still closes the menu.
        String name = ChatColor.stripColor(meta.getDisplayName());

        switch (name) {
            case "Replay" -> p.performCommand("ghost replay " + menu.targetName);
            case "Heatmap" -> p.performCommand("ghost heatmap " + menu.targetName);
            case "Statistics" -> p.performCommand("ghost trace " + menu.targetName);
            case "Grief Events" -> p.performCommand("ghost grief " + menu.targetName);
            case "Export Evidence" -> p.performCommand("ghost export " + menu.targetName);
            case "Close" -> p.closeInventory();
            default -> {}
        }
        // Close has already shut the inventory; every other name, matched or not, closes it here.
        if (!name.equals("Close")) p.closeInventory();
    }
}
