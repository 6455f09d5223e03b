/*
 * Prepares the plugin's data folder at startup: it creates the folder and the Shops folder, copies
 * the bundled config.yml and messages.yml when they are absent, and logs what it made.
 */
package nortaza.anotherlevelshop.utility;

import nortaza.anotherlevelshop.Main;

import java.io.File;

public class FileManager {
    public void loadFiles() {
        Main plugin = Main.getInstance();
        if (!plugin.getDataFolder().exists() && plugin.getDataFolder().mkdirs()) {
            Logger.log(LogLevel.INFO, "Plugin folder created");
        }
        plugin.saveDefaultConfig();
        // The check comes first because saveResource with replace set to false would log a warning
        // about the existing file.
        if (!new File(plugin.getDataFolder(), "messages.yml").exists()) {
            plugin.saveResource("messages.yml", false);
            Logger.log(LogLevel.INFO, "messages.yml created");
        }
        File shopsFolder = new File(plugin.getDataFolder(), "Shops");
        if (!shopsFolder.exists() && shopsFolder.mkdirs()) {
            Logger.log(LogLevel.INFO, "Shops folder created");
        }
    }
}
