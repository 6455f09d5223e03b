/*
 * Registers the shop command for the detected server type: on Paper a NortaZaShopCmd object goes
 * straight into the command map under the "anotherlevelshop" prefix, and on other servers the
 * declared "shop" command is wired to one handler.
 */
package nortaza.anotherlevelshop.utility;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.paper.NortaZaShopCmd;
import nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;

public class CommandManager {
    public void registerCommands() {
        Main plugin = Main.getInstance();
        if (plugin.getServerType() == Main.ServerType.PAPER) {
            Bukkit.getCommandMap().register("anotherlevelshop", new NortaZaShopCmd("shop"));
        } else {
            NortaZaShopSpigotCmd shopCmd = new NortaZaShopSpigotCmd();
            // If the plugin declares no "shop" command, this fails here with a
            // NullPointerException.
            PluginCommand command = Objects.requireNonNull(plugin.getCommand("shop"));
            command.setExecutor(shopCmd);
            command.setTabCompleter(shopCmd);
        }
    }
}
