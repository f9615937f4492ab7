/*
 * Runs /redstoneguard: it checks the configured permission, prints usage when no argument is
 * given, and lets only players run the reload, toggle and notify subcommands. Toggle and notify
 * change fields of the shared Settings.IMP and then save and load settings.yml, and the listener
 * reads those same fields on each event, so a change takes effect at once. Every path returns
 * true, so Bukkit never shows its own usage text.
 */
package xyz.ralverix.limitter.command;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.ralverix.limitter.LimitterPlugin;
import xyz.ralverix.limitter.config.Settings;

public class RedstoneGuardCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // If command sender have no permission to use this command, send an error
        if (!sender.hasPermission(Settings.IMP.SETTINGS.REDSTONEGUARD_COMMAND_PERMISSION)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4Error! &cYou have no permission! &7(redstoneguard.command)"));
            return true;
        }

        // Usage is shown before the player check, so console senders still see it.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cCorrect usage:\n" +
                    "&7/redstoneguard reload &c- reloads configuration\n" +
                    "&7/redstoneguard toggle &c- enable/disable redstone completely\n" +
                    "&7/redstoneguard notify &c- toggles notifications about lever and torch spam"
            ));
            return true;
        }

        // Subcommands are only handled for players
        if (!(sender instanceof Player)){
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so RELOAD and Reload both match.
        switch (args[0].toLowerCase()) {
            case "reload":
                LimitterPlugin plugin = LimitterPlugin.getPlugin(LimitterPlugin.class);
                final File file = new File(plugin.getDataFolder(), "settings.yml");
                // Same load-then-save order as Settings.reload.
                Settings.IMP.load(file);
                Settings.IMP.save(file);
                sender.sendMessage(ChatColor.GREEN + "RedstoneGuard > Reloaded!");
                break;

            case "toggle":
                plugin = LimitterPlugin.getPlugin(LimitterPlugin.class);
                File settingsFile = new File(plugin.getDataFolder(), "settings.yml");

                if (Settings.IMP.SETTINGS.DISABLE_REDSTONE_COMPLETELY) {
                    sender.sendMessage(ChatColor.GREEN + "RedstoneGuard > Redstone enabled!");
                    Settings.IMP.SETTINGS.DISABLE_REDSTONE_COMPLETELY = false;
                } else {
                    sender.sendMessage(ChatColor.RED + "RedstoneGuard > Redstone disabled!");
                    Settings.IMP.SETTINGS.DISABLE_REDSTONE_COMPLETELY = true;
                }

                // Saved before loading, so the flipped value is what the file holds when it is
                // read back.
                Settings.IMP.save(settingsFile);
                Settings.IMP.load(settingsFile);
                break;

            case "notify":
                plugin = LimitterPlugin.getPlugin(LimitterPlugin.class);
                settingsFile = new File(plugin.getDataFolder(), "settings.yml");

                Player player = (Player) sender;

                // Stored as a UUID string, the same form the listener checks when deciding who
                // gets spam notifications.
                String uuidAsString = player.getUniqueId().toString();

                // If player wants to enable notifications about lever and torch spam
                if (Settings.IMP.SETTINGS.DISABLE_NOTIFICATIONS_UUIDS.contains(uuidAsString)) {
                    player.sendMessage(ChatColor.GREEN + "RedstoneGuard > Enabled notifications");
                    Settings.IMP.SETTINGS.DISABLE_NOTIFICATIONS_UUIDS.remove(uuidAsString);
                } else {

                    // Disable notifications about lever and torch spam
                    player.sendMessage(ChatColor.RED + "RedstoneGuard > Disabled notifications");
                    Settings.IMP.SETTINGS.DISABLE_NOTIFICATIONS_UUIDS.add(uuidAsString);
                }

                Settings.IMP.save(settingsFile);
                Settings.IMP.load(settingsFile);
                break;
            default:
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cCorrect usage:\n" +
                        "&7/redstoneguard reload &c- reloads configuration\n" +
                        "&7/redstoneguard toggle &c- enable/disable redstone completely\n" +
                        "&7/redstoneguard notify &c- toggles notifications about lever and torch spam"
                ));
        }
        return true;
    }

}
