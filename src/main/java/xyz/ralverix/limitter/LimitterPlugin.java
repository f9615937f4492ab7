/*
 * Starts the plugin: it makes sure the data folder exists, loads settings.yml into the shared
 * Settings.IMP, then registers the event listener and the /redstoneguard executor; both of those
 * read Settings.IMP, so the settings must be loaded first.
 */
package xyz.ralverix.limitter;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

import xyz.ralverix.limitter.command.RedstoneGuardCommand;
import xyz.ralverix.limitter.config.Settings;
import xyz.ralverix.limitter.listener.MechanicsListener;

public final class LimitterPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        this.getDataFolder().mkdirs();

        // Load our settings.yml and create if not exists
        Settings.IMP.reload(new File(this.getDataFolder(), "settings.yml"));

        this.getServer().getPluginManager().registerEvents(new MechanicsListener(), this);

        this.getCommand("redstoneguard").setExecutor(new RedstoneGuardCommand());

        this.getLogger().info("RedstoneGuard enabled successfully, join our discord: https://plugin-support.example/discord");
    }

}
