// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.command;

/** A command that plugin.yml declares, with the permission it names there. */
public class PluginCommand extends Command {
    private final String permission;
    private CommandExecutor executor;

    public PluginCommand(String permission) { this.permission = permission; }

    public String getPermission() { return permission; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
