// Stand-in for the Bukkit API's TabCompleter: completes a plugin.yml command's arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
