// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.inventory;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }

    /** Null for an empty slot or one outside the inventory. */
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : null; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
