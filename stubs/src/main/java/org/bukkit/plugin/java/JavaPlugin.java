// Stand-in for Bukkit's JavaPlugin, not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {

    // Set by the server before onEnable.
    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {}
    public void onDisable() {}

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try {
            Files.copy(getClass().getClassLoader().getResourceAsStream("config.yml"), file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Only the file on disk is read here, while Bukkit's reloadConfig also sets the jar's
     * config.yml as defaults for missing keys.
     */
    public void reloadConfig() { config = new FileConfiguration(new File(dataFolder, "config.yml")); }
    public Server getServer() { return server; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }
}
