// Stand-in for the Bukkit API's CommandSender (on Paper an Adventure Audience): who runs commands and receives messages.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
