// Stand-in for Bukkit's CommandSender, not the real one.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommandSender {

    private final String name;
    private final Map<String, String> defaults;
    private final Set<String> granted;
    private boolean op;

    public CommandSender(String name, boolean op, Map<String, String> defaults) {
        this.name = name;
        this.op = op;
        this.defaults = defaults;
        this.granted = new HashSet<>();
    }

    public String getName() { return name; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public void grant(String node) { granted.add(node); }

    public boolean hasPermission(String node) {
        // As in Bukkit, an undeclared node is true for ops only.
        return switch (granted.contains(node) ? "true" : defaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Every sender prints to standard output here, while in Bukkit a player's message goes to that
     * player's client.
     */
    public void sendMessage(String message) {
        System.out.println(message);
    }
}
