package xyz.ralverix.limitter.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.ralverix.limitter.LimitterPlugin;

/**
 * The Bukkit API has no call for the TPS, so a task counts the ticks the server runs.
 */
public class TpsInfo {

    private long ticks;
    private long lastCheck;

    public TpsInfo() {
        this.lastCheck = System.nanoTime();
        Bukkit.getScheduler().runTaskTimer(JavaPlugin.getPlugin(LimitterPlugin.class), () -> this.ticks++, 1L, 1L);
    }

    /**
     * Ticks counted since the last call (the first: since this was made) per second, at most 20.
     */
    public double getTPS() {
        final long now = System.nanoTime();
        final double tps = this.ticks * 1_000_000_000D / (now - this.lastCheck);
        this.ticks = 0;
        this.lastCheck = now;
        return Math.min(20, tps);
    }
}
