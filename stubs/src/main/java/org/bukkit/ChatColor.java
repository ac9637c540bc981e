// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {}

    public static String stripColor(String text) { return net.md_5.bungee.api.ChatColor.stripColor(text); }
}
