// Stand-in for Bukkit's EventPriority, not the real one.
package org.bukkit.event;

// In calling order.
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
