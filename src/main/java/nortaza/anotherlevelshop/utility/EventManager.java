/*
 * Registers three listeners with the server's plugin manager, each owned by the plugin: the Paper
 * classes on Paper and their Spigot counterparts on other servers. Only one of the two sets is
 * registered, chosen by Main's server type. Every call builds new listener objects, so calling
 * this twice would register each handler twice.
 */
package nortaza.anotherlevelshop.utility;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.paper.events.EditorGUI.EditorMessagesEvent;
import nortaza.anotherlevelshop.paper.events.EditorGUI.ShopEditorGUIEvents;
import nortaza.anotherlevelshop.paper.events.ShopGUI.ShopGUIEvents;
import nortaza.anotherlevelshop.spigot.events.EditorGUI.EditorSpigotMessagesEvent;
import nortaza.anotherlevelshop.spigot.events.EditorGUI.ShopEditorSpigotGUIEvents;
import nortaza.anotherlevelshop.spigot.events.ShopGUI.ShopSpigotGUIEvents;

import org.bukkit.plugin.PluginManager;

public class EventManager {
    public void registerEvents() {
        Main plugin = Main.getInstance();
        PluginManager pluginManager = plugin.getServer().getPluginManager();
        if (plugin.getServerType() == Main.ServerType.PAPER) {
            pluginManager.registerEvents(new ShopGUIEvents(), plugin);
            pluginManager.registerEvents(new ShopEditorGUIEvents(), plugin);
            pluginManager.registerEvents(new EditorMessagesEvent(), plugin);
        } else {
            // Any server type other than PAPER lands here, so the Spigot listeners are the
            // fallback.
            pluginManager.registerEvents(new ShopSpigotGUIEvents(), plugin);
            pluginManager.registerEvents(new ShopEditorSpigotGUIEvents(), plugin);
            pluginManager.registerEvents(new EditorSpigotMessagesEvent(), plugin);
        }
    }
}
