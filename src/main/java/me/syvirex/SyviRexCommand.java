/*
 * Handles the plugin's one command: only a single argument equal to reload, in any case, from a
 * sender with syvirex.reload rereads config.yml, and every other call gets a usage or permission
 * message.
 */
package me.syvirex;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class SyviRexCommand implements CommandExecutor {

    private final SyviRex plugin;

    public SyviRexCommand(SyviRex plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage("Usage: /syvirex reload");
        } else if (!sender.hasPermission("syvirex.reload")) {
            sender.sendMessage("You do not have permission to reload SyviRex.");
        } else {
            // The listener reads the config on every command, so this applies from the next one.
            plugin.reloadConfig();
            sender.sendMessage("SyviRex config reloaded.");
        }
        // Every branch has already replied, so it returns true; in Bukkit, false would make the
        // server also print the usage text from plugin.yml.
        return true;
    }
}
