// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** An entity that can hold an inventory open: the one who opened or clicked it, which may be a Player. */
public abstract class HumanEntity extends Entity {
    protected HumanEntity(Location location) { super(EntityType.PLAYER, location); }
}
