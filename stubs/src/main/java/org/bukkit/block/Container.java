// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

/** A block, such as a chest or barrel, that holds an inventory. */
public interface Container extends InventoryHolder {
    Block getBlock();
}
