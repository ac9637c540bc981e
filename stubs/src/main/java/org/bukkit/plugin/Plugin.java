// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.plugin;

/** A loaded plug-in; tasks and listeners are registered under it. */
public interface Plugin {}
