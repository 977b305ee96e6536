// Stand-in for Bukkit's Player, not the real one.
package org.bukkit.entity;

import java.util.Map;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final UUID uniqueId;
    private final World world;

    public Player(String name, UUID uniqueId, World world, Map<String, String> defaults) {
        // Every player starts as a non-op here, whatever the ops list says.
        super(name, false, defaults);
        this.uniqueId = uniqueId;
        this.world = world;
    }

    public UUID getUniqueId() { return uniqueId; }
    public World getWorld() { return world; }
}
