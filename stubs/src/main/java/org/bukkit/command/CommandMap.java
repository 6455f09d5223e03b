// Stand-in for the Bukkit API's CommandMap: the server's commands by name and alias.
package org.bukkit.command;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String name);
}
