// Stand-in for the Bukkit API.
package org.bukkit.command;

public abstract class Command {

    protected Command(String name) {
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
