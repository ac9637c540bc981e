// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type;
    private Location location;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() { return type; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }

    /** Moves the entity without firing an event; the stand-in server uses it. */
    public void setLocation(Location location) { this.location = location; }
}
