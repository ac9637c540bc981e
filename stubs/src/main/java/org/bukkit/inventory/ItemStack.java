// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy: changes reach the item only through setItemMeta. */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.copy(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta.copy(); }
}
