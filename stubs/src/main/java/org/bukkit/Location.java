// Stand-in for the Bukkit API.
package org.bukkit;

public class Location {

    private final double y;

    public Location(World world, double x, double y, double z) {
        this.y = y;
    }

    public int getBlockY() {
        return (int) Math.floor(this.y);
    }
}
