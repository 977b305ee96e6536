// Stand-in for Bukkit's FileConfiguration, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> root;

    public FileConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // An empty file loads as null, which get reads as no keys.
            this.root = new Yaml().load(reader);
        } catch (IOException e) {
            // A missing or unreadable file throws here, whereas Bukkit's
            // YamlConfiguration.loadConfiguration logs the error and returns an empty
            // configuration.
            throw new UncheckedIOException(e);
        }
    }

    // "logging.enabled" is enabled under logging.
    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    public String getString(String path, String def) { return get(path) instanceof String value ? value : def; }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
