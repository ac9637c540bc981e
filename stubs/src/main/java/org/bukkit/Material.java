// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit;

/** The materials that the plug-in names, the doors and ores that its rules look for, and a few plain blocks. */
public enum Material {
    STONE, DIRT, TNT, CHEST, TRAPPED_CHEST, BARREL, OAK_DOOR, IRON_DOOR,
    COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE,
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, ANCIENT_DEBRIS,
    PLAYER_HEAD, CLOCK, MAP, BOOK, PAPER, BARRIER
}
