// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandinServer;

public abstract class JavaPlugin implements Plugin {

    private static final Map<Class<?>, JavaPlugin> PLUGINS = new HashMap<>();

    private final StandinServer server = (StandinServer) Bukkit.getServer();

    public JavaPlugin() {
        PLUGINS.put(this.getClass(), this);
    }

    public final File getDataFolder() {
        return this.server.dataFolder;
    }

    public final Server getServer() {
        return this.server;
    }

    public Logger getLogger() {
        return Logger.getLogger(this.server.name);
    }

    public PluginCommand getCommand(String name) {
        return this.server.commands.get(name);
    }

    public void onEnable() {
    }

    /**
     * Gives null for a class never made; Bukkit throws instead.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        return clazz.cast(PLUGINS.get(clazz));
    }
}
