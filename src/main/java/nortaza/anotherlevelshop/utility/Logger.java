/*
 * Writes one prefixed, colour-coded line to the server console. DEBUG lines are dropped unless the
 * config's enable-debug is true. The MiniMessage markup becomes a Paper component or Spigot legacy
 * text.
 */
package nortaza.anotherlevelshop.utility;

import nortaza.anotherlevelshop.Main;

import org.bukkit.Bukkit;

public class Logger {
    public static void log(LogLevel level, String message) {
        Main plugin = Main.getInstance();
        if (level == LogLevel.DEBUG && !plugin.getConfig().getBoolean("enable-debug")) {
            return;
        }
        String color = switch (level) {
            case INFO -> "<white>";
            case SUCCESS -> "<green>";
            case WARNING -> "<yellow>";
            case ERROR -> "<red>";
            case DEBUG -> "<aqua>";
        };
        // For example, WARNING with "x" gives "<gray>[AnotherLevelShop] <yellow>[WARNING] x".
        String line = "<gray>[AnotherLevelShop] " + color + "[" + level + "] " + message;
        if (plugin.getServerType() == Main.ServerType.PAPER) {
            Bukkit.getConsoleSender().sendMessage(Parser.parseKyori(line));
        } else {
            Bukkit.getConsoleSender().sendMessage(Parser.parseKyoriSpigot(line));
        }
    }
}
