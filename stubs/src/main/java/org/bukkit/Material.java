// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    LEVER,
    REDSTONE_WIRE,
    REDSTONE_TORCH,
    REPEATER,
    COMPARATOR
}
