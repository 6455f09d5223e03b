/*
 * Creates a shop's YAML file in the plugin's Shops data folder from a name a player supplies, and
 * reports the result to that player. createShopFile first resolves the name against the folder and
 * refuses anything that does not land strictly inside it. It then creates the folder and file and
 * writes default GUI size, title and an empty items section; a file that already exists is left
 * untouched. Messages and the editor GUI come from the Paper or Spigot command class, chosen on
 * each call by Main's server type. After the outcome is reported, the main editor GUI is scheduled
 * to reopen one tick later.
 */
package nortaza.anotherlevelshop.utility;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.paper.NortaZaShopCmd;
import nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ShopFileManager {
    /**
     * Eagerly built singleton; the private constructor keeps getInstance the only way in.
     */
    private static final ShopFileManager instance = new ShopFileManager();

    private ShopFileManager() {
    }

    public static ShopFileManager getInstance() {
        return instance;
    }

    /**
     * shopName becomes the file name exactly as given, with nothing appended here, so any
     * extension must already be part of it.
     */
    public void createShopFile(String shopName, Player player) {
        Main plugin = Main.getInstance();
        Path path = Paths.get(plugin.getDataFolder() + "/Shops");
        File file = new File(plugin.getDataFolder() + "/Shops", shopName);
        // Refuses names that resolve outside Shops, or to Shops itself, before anything touches
        // the disk. For example, "../escaped" canonicalises to a sibling of Shops, so the player
        // gets the created-error message and no file or folder is made.
        if (!isInsideFolder(file, path.toFile())) {
            sendMessage(player, Objects.requireNonNull(getMessagesFile().getString("shop-main-editor-shop-created-error")).replace("%shop%", shopName));
            Logger.log(LogLevel.ERROR, "Error during loading of file: " + shopName);
            openMainEditorGUILater(player);
            return;
        }
        // An existing shop file is never overwritten, so its title and items survive a second
        // create request for the same name.
        if (!file.exists()) {
            try {
                if (!Files.exists(path)) {
                    Files.createDirectory(path);
                }
                if (Files.exists(path)) {
                    YamlConfiguration.loadConfiguration(file);
                    Logger.log(LogLevel.INFO, "ShopFile: " + shopName + " loaded with success");
                }
                // createNewFile returns false rather than throwing when the file appeared in the
                // meantime, which leads to the error branch.
                boolean fileCreated = file.createNewFile();
                if (fileCreated) {
                    // Defaults are written before the success message, so the player is told only
                    // after the file holds its keys.
                    setDefaultShopFileValues(file, shopName);
                    sendMessage(player, Objects.requireNonNull(getMessagesFile().getString("shop-main-editor-shop-created")).replace("%shop%", shopName));
                    Logger.log(LogLevel.INFO, "ShopFile: " + shopName + " created with success");
                } else {
                    sendMessage(player, Objects.requireNonNull(getMessagesFile().getString("shop-main-editor-shop-created-error")).replace("%shop%", shopName));
                    Logger.log(LogLevel.ERROR, "Error during loading of file: " + shopName);
                }
            } catch (Exception e) {
                sendMessage(player, Objects.requireNonNull(getMessagesFile().getString("shop-main-editor-shop-created-error")).replace("%shop%", shopName));
                Logger.log(LogLevel.ERROR, "Error during loading of file: " + shopName);
            }
        } else {
            Logger.log(LogLevel.INFO, "ShopFile: " + shopName + " already exist, loading with success");
            YamlConfiguration.loadConfiguration(file);
        }
        // Reached after success, after the failure branches and when the file already exists; only
        // the outside-folder refusal returns early, and it schedules the GUI itself.
        openMainEditorGUILater(player);
    }

    /**
     * Canonical paths resolve ".." and symbolic links first. Path.startsWith compares whole name
     * elements, so "Shops2/x" does not count as inside "Shops". A path that cannot be
     * canonicalised counts as outside.
     */
    private boolean isInsideFolder(File file, File folder) {
        try {
            Path folderPath = folder.getCanonicalFile().toPath();
            Path filePath = file.getCanonicalFile().toPath();
            return filePath.startsWith(folderPath) && !filePath.equals(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private void setDefaultShopFileValues(File file, String shopName) {
        YamlConfiguration shopYml = YamlConfiguration.loadConfiguration(file);
        // 54 slots gives six rows of nine.
        shopYml.set("gui-size", 54);
        shopYml.set("gui-title", "<green>Shop: <yellow>" + shopName);
        shopYml.createSection("items");
        try {
            shopYml.save(file);
        } catch (IOException e) {
            // Unchecked so that the failure propagates to createShopFile's catch block.
            throw new RuntimeException(e);
        }
    }

    private boolean isPaper() {
        return Main.getInstance().getServerType() == Main.ServerType.PAPER;
    }

    private YamlConfiguration getMessagesFile() {
        // Reads a static field of the chosen command class, so that class must have loaded its
        // messages before any shop is created.
        return isPaper() ? NortaZaShopCmd.messagesFile : NortaZaShopSpigotCmd.messagesFile;
    }

    private void sendMessage(Player player, String message) {
        if (isPaper()) {
            player.sendMessage(Parser.parseKyori(message));
        } else {
            player.sendMessage(Parser.parseKyoriSpigot(message));
        }
    }

    private void openMainEditorGUILater(Player player) {
        // runTaskLater with a delay of 1 runs the GUI open on the server's main thread one tick
        // later, after the current call has returned.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (isPaper()) {
                    NortaZaShopCmd.openMainEditorGUI(player);
                } else {
                    NortaZaShopSpigotCmd.openMainEditorGUI(player);
                }
            }
        }.runTaskLater(Main.getInstance(), 1L);
    }
}
