// Stand-in for Bukkit's Server, not the real one: it loads plugins/*.jar and reads commands.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    // Node to plugin.yml default, for hasPermission.
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final World world = new World("world");
    private final CommandSender console = new CommandSender("CONSOLE", true, permissionDefaults);

    public Server(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            if (!server.run(in.nextLine())) return;
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, ?>) description.get("commands")).keySet().forEach(command -> commands.put(command, new PluginCommand()));
        ((Map<String, Map<String, ?>>) description.get("permissions"))
                .forEach((node, permission) -> permissionDefaults.put(node, String.valueOf(permission.get("default"))));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    // "NAME: /command args" is a player's command, any other line the console's. Returns false once stopped.
    public boolean run(String line) {
        if (line.matches("\\w+: /.*")) {
            String[] parts = line.split(": /", 2);
            Player player = player(parts[0]);
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + parts[1]);
            pluginManager.callEvent(event);
            if (!event.isCancelled() && !dispatch(player, parts[1])) player.sendMessage("Unknown command.");
            return true;
        }
        ServerCommandEvent event = new ServerCommandEvent(console, line);
        pluginManager.callEvent(event);
        if (event.isCancelled() || dispatch(console, line)) return true;
        String[] words = line.split(" ");
        switch (words[0]) {
            case "op" -> player(words[1]).setOp(true);
            case "deop" -> player(words[1]).setOp(false);
            case "perm" -> player(words[1]).grant(words[2]);
            case "stop" -> {
                stop();
                return false;
            }
            default -> console.sendMessage("Unknown command.");
        }
        return true;
    }

    // Made at first use, with the UUID that an offline-mode server gives the name.
    private Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(key,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + key).getBytes(StandardCharsets.UTF_8)), world, permissionDefaults));
    }

    // False if no plugin declares the command.
    private boolean dispatch(CommandSender sender, String line) {
        // Only the exact first word is looked up, so case and aliases are ignored here, while
        // Bukkit matches labels case-insensitively and also accepts aliases.
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) return false;
        // The executor's result is dropped here; in Bukkit, a false result makes the server send
        // the command's usage text from plugin.yml.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    private void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
}
