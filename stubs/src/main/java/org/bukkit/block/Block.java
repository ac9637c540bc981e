// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final Location location;
    private final Material type;

    public Block(Location location, Material type) {
        this.location = location;
        this.type = type;
    }

    public int getX() { return location.getBlockX(); }
    public int getY() { return location.getBlockY(); }
    public int getZ() { return location.getBlockZ(); }
    public World getWorld() { return location.getWorld(); }
    public Material getType() { return type; }
    public Location getLocation() { return location; }
}
