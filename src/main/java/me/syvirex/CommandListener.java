/*
 * Logs commands typed by players and the console, after other plugins have had their say, by
 * turning each one into a formatted line and passing it to the plugin's LogManager. Both event
 * handlers feed one shared routine that applies, in order, the master switch, the bypass
 * permission, the blacklist and whitelist filters, and the console switch. Console commands go to
 * one console file. Player commands go to a per-player file, and operators get a second copy in a
 * separate folder. Every setting is read from the plugin config on each command.
 */
package me.syvirex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class CommandListener implements Listener {

    private final SyviRex plugin;
    /**
     * Formats only the time of day, so %date% becomes something like 14:05:09.
     */
    private final SimpleDateFormat timeFormat;

    public CommandListener(SyviRex plugin) {
        this.plugin = plugin;
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // MONITOR runs after every other priority, so the cancelled flag is final here; cancelled
        // commands are logged only when logging.log-cancelled is true, which defaults to false.
        if (!event.isCancelled() || plugin.getConfig().getBoolean("logging.log-cancelled", false)) {
            handleCommand(event.getPlayer(), event.getMessage());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onConsoleCommand(ServerCommandEvent event) {
        if (!event.isCancelled() || plugin.getConfig().getBoolean("logging.log-cancelled", false)) {
            handleCommand(event.getSender(), event.getCommand());
        }
    }

    private void handleCommand(CommandSender sender, String command) {
        if (!plugin.getConfig().getBoolean("logging.enabled")) return;

        // Handle Player bypass
        if (sender instanceof Player player) {
            if (player.hasPermission("syvirex.bypass")) return;
        }

        // Filtering applies to console commands as well as player commands, and it runs before the
        // console switch is checked.
        if (isFiltered(command)) return;

        // Only a player can count as an operator, so console commands never reach the operators
        // folder.
        boolean isOp = sender instanceof Player && sender.isOp();
        boolean isConsole = !(sender instanceof Player);

        if (isConsole && !plugin.getConfig().getBoolean("logging.log-console")) return;

        // The time is taken here, when the event fires, rather than when the queued write later
        // runs.
        String date = timeFormat.format(new Date());

        // Console Logging
        if (isConsole) {
            String format = plugin.getConfig().getString("console-format", "[%date%] [CONSOLE] %cmd%");
            String message = format.replace("%date%", date).replace("%cmd%", command);

            // The console shares one file, console.trace, inside the current period folder.
            plugin.getLogManager().log("console", "console.trace", message);
            return;
        }

        // Player Logging
        if (sender instanceof Player p) {
            // Joining name and UUID gives, for example, Steve-<uuid>.trace, so a player who
            // changes name starts a new file.
            String fileName = p.getName() + "-" + p.getUniqueId() + ".trace";
            String format = plugin.getConfig().getString("log-format", "[%date%] [%world%] %cmd%");
            String world = p.getWorld().getName();

            String message = format.replace("%date%", date)
                    .replace("%world%", world)
                    .replace("%cmd%", command);

            plugin.getLogManager().log("players", fileName, message);

            if (isOp) {
                // The operator copy uses the same file name and message, but in the operators
                // folder.
                plugin.getLogManager().log("operators", fileName, message);
            }
        }
    }

    /**
     * Returns true when the command must not be logged. Matching ignores case and is a prefix test
     * after the leading slash is removed from both sides. For example, blacklist entry "/Login"
     * and command "/login abc" both become "login…", so the command is filtered.
     */
    private boolean isFiltered(String command) {
        List<String> blacklist = plugin.getConfig().getStringList("filters.blacklist");
        List<String> whitelist = plugin.getConfig().getStringList("filters.whitelist");
        // A player's command starts with a slash and the console's doesn't, so entries match either way.
        command = command.replaceFirst("^/", "");

        // The blacklist is checked first, so it wins over a whitelist entry that matches the same
        // command.
        for (String blacklisted : blacklist) {
            if (command.toLowerCase().startsWith(blacklisted.replaceFirst("^/", "").toLowerCase())) return true;
        }

        // An empty whitelist allows everything; a non-empty one logs only the commands that match
        // one of its entries.
        if (!whitelist.isEmpty()) {
            boolean allowed = false;
            for (String whitelisted : whitelist) {
                if (command.toLowerCase().startsWith(whitelisted.replaceFirst("^/", "").toLowerCase())) {
                    allowed = true;
                    break;
                }
            }
            return !allowed;
        }

        return false;
    }
}
