/*
 * Plugin entry point. On enable it ensures a config exists, creates the rotation and log managers,
 * registers the command listener and attaches the syvirex command executor. The listener and the
 * log manager reach the managers through the getters. On disable it shuts down the log manager so
 * that queued lines are written.
 */
package me.syvirex;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class SyviRex extends JavaPlugin {

    private LogManager logManager;
    private RotationManager rotationManager;

    @Override
    public void onEnable() {
        // This runs before the managers are created, because RotationManager reads the config in
        // its constructor.
        saveDefaultConfig();
        
        // Initialize managers
        this.rotationManager = new RotationManager(this);
        this.logManager = new LogManager(this);

        getServer().getPluginManager().registerEvents(new CommandListener(this), this);

        PluginCommand command = getCommand("syvirex");
        if (command != null) {
            command.setExecutor(new SyviRexCommand(this));
        } else {
            getLogger().severe("Failed to register 'syvirex' command! Check plugin.yml");
        }

        getLogger().info("SyviRex 2.1.0 enabled. Logging to " + getConfig().getString("log-rotation.mode", "DAILY") + " folders.");
    }

    @Override
    public void onDisable() {
        // The field is still null if onEnable never reached the point where it is set.
        if (logManager != null) {
            logManager.shutdown();
        }
    }

    public LogManager getLogManager() { return logManager; }
    public RotationManager getRotationManager() { return rotationManager; }
}
