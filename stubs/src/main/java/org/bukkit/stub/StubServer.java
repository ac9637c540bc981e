// Stand-in for the game server: it loads the plug-in that plugin.yml names, keeps worlds and players,
// fires events, runs commands and the scheduler, and reads console lines that act as players and staff.
package org.bukkit.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StubServer {
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final PluginManager pluginManager = new PluginManager();
    public final Map<String, World> worlds = new HashMap<>();
    /** Everyone who has joined, by name. */
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("console", message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final File pluginsDir;
    private final PrintStream out;
    private JavaPlugin plugin;

    public StubServer(File pluginsDir, PrintStream out) {
        this.pluginsDir = pluginsDir;
        this.out = out;
        worlds.put("world", new World("world"));
    }

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> yml = new Yaml().load(StubServer.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, spec) ->
                commands.put(name, new PluginCommand(spec == null ? null : (String) spec.get("permission"))));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((name, spec) ->
                permissionDefaults.put(name, spec == null ? "op" : String.valueOf(spec.get("default"))));
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsDir, name), commands);
        plugin.setEnabled(true);
        scheduler.settle();
    }

    public void stop() {
        scheduler.settle();
        plugin.setEnabled(false);
        scheduler.shutdown();
    }

    public Collection<Player> online() { return players.values().stream().filter(p -> p.online).toList(); }

    /** Permissions that plugin.yml gives everyone; the rest are for ops. */
    public boolean grantsByDefault(String permission) { return "true".equals(permissionDefaults.get(permission)); }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("You do not have permission to use /" + words[0] + ".");
            return true;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String who, String message) { out.println("[" + who + "] " + ChatColor.stripColor(message)); }

    /** Prints an opened inventory: its title, then each filled slot with its name and lore. */
    public void show(String who, Inventory inventory) {
        print(who, "opened \"" + inventory.getTitle() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            print(who, "  slot " + slot + " " + item.getType()
                    + (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"")
                    + (meta.getLore().isEmpty() ? "" : " " + String.join(" | ", meta.getLore())));
        }
    }

    /** Runs one console line, then waits for the async work it started and runs the sync tasks now due. */
    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> {}
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "quit" -> {
                    Player p = player(w[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(p));
                    p.online = false;
                }
                case "move" -> {
                    Player p = player(w[1]);
                    Location to = at(p, w, 2);
                    pluginManager.callEvent(new PlayerMoveEvent(p, p.getLocation(), to));
                    p.setLocation(to);
                }
                case "break" -> pluginManager.callEvent(new BlockBreakEvent(block(w), player(w[1])));
                case "place" -> pluginManager.callEvent(new BlockPlaceEvent(block(w), player(w[1])));
                case "damage" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player(w[1]),
                        new Entity(EntityType.valueOf(w[2].toUpperCase()), at(player(w[1]), w, 3))));
                // Each open builds a new, empty 27-slot inventory titled with the material name,
                // so a container keeps nothing between opens, unlike a real chest or barrel, whose
                // contents persist.
                case "open" -> player(w[1]).openInventory(new ContainerBlock(block(w)).getInventory());
                case "click" -> {
                    Player p = player(w[1]);
                    if (p.getOpenInventory() == null) throw new IllegalArgumentException(w[1] + " has no inventory open");
                    pluginManager.callEvent(new InventoryClickEvent(p, p.getOpenInventory(), Integer.parseInt(w[2])));
                }
                case "cmd" -> player(w[1]).performCommand(rest(line, 2));
                case "console" -> dispatch(console, rest(line, 1));
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) scheduler.tick();
                }
                case "repeat" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) line(rest(line, 2));
                }
                default -> {
                    if (!w[0].startsWith("#")) out.println("? unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            out.println("? " + e.getMessage());
        }
        scheduler.settle();
    }

    private void join(String name, boolean op) {
        Player p = players.computeIfAbsent(name, n -> new Player(n, new Location(worlds.get("world"), 0.5, 64, 0.5, 0, 0)));
        p.op = op;
        p.online = true;
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null || !p.online) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    /** The location in the player's world given by the words at i, i + 1 and i + 2. */
    private static Location at(Player p, String[] w, int i) {
        return new Location(p.getWorld(), Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]), 0, 0);
    }

    /** "break|place|open <player> <material> <x> <y> <z>" */
    private Block block(String[] w) {
        return new Block(at(player(w[1]), w, 3), Material.valueOf(w[2].toUpperCase()));
    }

    private static String rest(String line, int words) { return line.trim().split("\\s+", words + 1)[words]; }

    private static final class ContainerBlock implements Container {
        private final Block block;
        private final Inventory inventory;

        ContainerBlock(Block block) {
            this.block = block;
            this.inventory = new Inventory(this, 27, block.getType().name());
        }

        @Override public Block getBlock() { return block; }
        @Override public Inventory getInventory() { return inventory; }
    }

    /** The console: plugins folder as the optional argument, then one line at a time from standard input until "stop". */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "plugins"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.line(line);
        server.stop();
        System.exit(0);
    }
}
