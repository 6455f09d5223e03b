// Stand-in for the Bukkit API's PluginCommand: a plugin.yml command handed to its executor and tab completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit throws a CommandException here instead of messaging the sender.
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin " + owner.getName() + " - plugin is disabled.");
            return true;
        }
        // Bukkit defaults the executor to the plugin; here a missing executor gives false.
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer != null && owner.isEnabled() ? completer.onTabComplete(sender, this, alias, args)
                : super.tabComplete(sender, alias, args);
    }
}
