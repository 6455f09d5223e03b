/*
 * Completes editor actions that the GUI click handlers start, by reading the editor player's next
 * chat line. The click handlers fill the shared ShopSpigotEditor session with a mode flag, the
 * player, an action name and a target shop or item path. This listener takes one message from that
 * player and applies the action to the shop's YAML file under the Shops folder. It then saves the
 * file and reopens the main editor GUI. The session is cleared after each reply, so each prompt
 * takes one answer.
 */
package nortaza.anotherlevelshop.spigot.events.EditorGUI;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd;
import nortaza.anotherlevelshop.utility.LogLevel;
import nortaza.anotherlevelshop.utility.Logger;
import nortaza.anotherlevelshop.utility.ShopFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

import static nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd.messagesFile;
import static nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd.getConfigForShop;
import static nortaza.anotherlevelshop.utility.Parser.parseKyoriSpigot;

/**
 * Keeps no state of its own beyond the plugin reference and the two shared singletons.
 */
public class EditorSpigotMessagesEvent implements Listener {

    Main plugin = Main.getInstance();
    /**
     * Shared with ShopEditorSpigotGUIEvents, which writes the session fields this listener reads
     * and clears.
     */
    private final ShopSpigotEditor shopEditor = ShopSpigotEditor.getInstance();
    private final ShopFileManager shopFileManager = ShopFileManager.getInstance();

    /**
     * Runs for every chat message on the server. Only messages from the player stored in the
     * editor session are taken, and each taken message is cancelled so it does not appear in
     * public chat.
     */
    @EventHandler
    public void editorMessages(AsyncPlayerChatEvent event) {
        if (shopEditor.editorMode) {
            Player player = event.getPlayer();
            if (player.equals(shopEditor.editorPlayer)) {
                String message = event.getMessage();

                // Typing cancel, in any letter case, drops the pending action without touching any
                // file and returns the player to the main editor.
                if (message.equalsIgnoreCase("cancel")) {
                    player.sendMessage(parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                    shopEditor.editorMode = false;
                    shopEditor.editorPlayer = null;
                    shopEditor.editorFunction = "";
                    // Chat events arrive off the main server thread, so opening the inventory is
                    // handed to the scheduler to run on the main thread.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        NortaZaShopSpigotCmd.openMainEditorGUI(player);
                    });
                    event.setCancelled(true);
                    return;
                }

                // The mode flag and player are cleared before dispatch so only this one message is
                // taken. The action name is still needed by the switch and is cleared after it.
                shopEditor.editorMode = false;
                shopEditor.editorPlayer = null;

                // Case labels must match the action names the click handlers store. An empty or
                // unknown name matches no case and goes straight to the shared reset below.
                switch (shopEditor.editorFunction) {

                    case "create-shop":
                        // replace removes every occurrence of the extension, so shop.yml becomes
                        // shop before .yml is added back once.
                        if (message.contains(".yml")) {
                            message = message.replace(".yml", "");
                        }
                        // A name that would resolve outside the Shops folder, for example one with
                        // ../ segments, is refused and only logged.
                        if (isInShopsFolder(message + ".yml")) {
                            shopFileManager.createShopFile(message + ".yml", player);
                        } else {
                            Logger.log(LogLevel.ERROR, "Invalid shop file name: " + message);
                            player.sendMessage(parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        }
                        shopEditor.editorFunction = "";
                        event.setCancelled(true);
                        break;

                    case "create-item":
                        // Only the word item, in any letter case, adds the held item. Any other
                        // reply just returns to the GUI.
                        if (message.equalsIgnoreCase("item")) {
                            // The shop file is reloaded from disk into the shared currentShopFile,
                            // which the save below writes back.
                            NortaZaShopSpigotCmd.currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));

                            ConfigurationSection itemsSection = getConfigForShop(shopEditor.currentShopInEditor).getConfigurationSection("items");
                            // The new key is the current count of entries. With keys 0, 1 and 2
                            // present, the item becomes items.3. This relies on keys staying
                            // contiguous from 0, which the delete-item renumbering maintains.
                            int itemNumber = 0;
                            if (itemsSection != null) {
                                itemNumber = itemsSection.getKeys(false).size();
                            }

                            // The main-hand stack is stored as it is, and both prices start at 0.
                            ItemStack item = player.getInventory().getItemInMainHand();

                            NortaZaShopSpigotCmd.currentShopFile.createSection("items." + itemNumber);
                            NortaZaShopSpigotCmd.currentShopFile.set("items." + itemNumber + ".buyprice", 0);
                            NortaZaShopSpigotCmd.currentShopFile.set("items." + itemNumber + ".sellprice", 0);
                            NortaZaShopSpigotCmd.currentShopFile.set("items." + itemNumber + ".itemstack", item);

                            try {
                                NortaZaShopSpigotCmd.currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                                player.sendMessage(parseKyoriSpigot(messagesFile.getString("shop-main-editor-item-added")));
                            } catch (IOException e) {
                                // A failed save is only logged; the player is sent no message and
                                // the GUI still reopens.
                                Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                            }
                        }
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(player);
                        });
                        event.setCancelled(true);
                        break;

                    case "buy-item":
                        // The reply must parse as an int. Text such as 12.5 or abc throws, the
                        // player gets the cancel message, and the break leaves the switch before
                        // anything is saved.
                        NortaZaShopSpigotCmd.currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                        try {
                            NortaZaShopSpigotCmd.currentShopFile.set(shopEditor.currentItemInEditorPath + ".buyprice", Integer.parseInt(message));
                        } catch (NumberFormatException e) {
                            player.sendMessage(parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                NortaZaShopSpigotCmd.openMainEditorGUI(player);
                            });
                            event.setCancelled(true);
                            // This break exits the switch, so the shared reset after it still
                            // clears the item path and action.
                            break;
                        }
                        try {
                            NortaZaShopSpigotCmd.currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                            // The raw message fills %price%, not the parsed number, so an input of
                            // +5 is stored as 5 but shown as +5.
                            player.sendMessage(parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-buyprice-set")).replace("%price%", message)));
                        } catch (IOException e) {
                            Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                        }
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(player);
                        });
                        event.setCancelled(true);
                        break;

                    case "sell-item":
                        // Same flow as buy-item, but it writes sellprice.
                        NortaZaShopSpigotCmd.currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                        try {
                            NortaZaShopSpigotCmd.currentShopFile.set(shopEditor.currentItemInEditorPath + ".sellprice", Integer.parseInt(message));
                        } catch (NumberFormatException e) {
                            player.sendMessage(parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                NortaZaShopSpigotCmd.openMainEditorGUI(player);
                            });
                            event.setCancelled(true);
                            break;
                        }
                        try {
                            NortaZaShopSpigotCmd.currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                            player.sendMessage(parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-sellprice-set")).replace("%price%", message)));
                        } catch (IOException e) {
                            Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                        }
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(player);
                        });
                        event.setCancelled(true);
                        break;

                    // Any reply other than cancel confirms the deletion; the text itself is not
                    // checked.
                    case "delete-item":
                        NortaZaShopSpigotCmd.currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                        // Setting the item's path to null removes its whole section.
                        NortaZaShopSpigotCmd.currentShopFile.set(shopEditor.currentItemInEditorPath, null);
                        // The remaining items are renumbered so the keys run from 0 upward again.
                        // For example, after items.1 is removed from 0, 1 and 2, key 0 matches
                        // counter 0 and stays. Key 2 differs from counter 1, so its fields are
                        // copied to items.1 and items.2 is removed, which leaves 0 and 1.
                        int itemNumber = 0;
                        // The key set is copied because entries are added and removed while the
                        // loop runs.
                        for (String itemKey : new ArrayList<>(NortaZaShopSpigotCmd.currentShopFile.getConfigurationSection("items").getKeys(false))) {
                            if (!itemKey.equals(String.valueOf(itemNumber))) {
                                // Only these three fields are carried over to the new key.
                                for (String field : List.of("buyprice", "sellprice", "itemstack")) {
                                    NortaZaShopSpigotCmd.currentShopFile.set("items." + itemNumber + "." + field, NortaZaShopSpigotCmd.currentShopFile.get("items." + itemKey + "." + field));
                                }
                                NortaZaShopSpigotCmd.currentShopFile.set("items." + itemKey, null);
                            }
                            itemNumber++;
                        }
                        try {
                            NortaZaShopSpigotCmd.currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                            // %item% is filled with the deleted item's config path.
                            player.sendMessage(parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-deleted")).replace("%item%", shopEditor.currentItemInEditorPath)));
                        } catch (IOException e) {
                            Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                        }
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(player);
                        });
                        event.setCancelled(true);
                        break;
                }

                // Shared reset that every case reaches, including a price that failed to parse.
                // The message is cancelled here too, so even an unknown action does not reach
                // chat.
                shopEditor.currentItemInEditorPath = "";
                shopEditor.editorFunction = "";
                event.setCancelled(true);
            }
        }
    }

    /**
     * Resolves the candidate inside the Shops folder using canonical paths, which collapse ..
     * segments, and accepts it only if it stays inside that folder. The separator added to base
     * stops a sibling folder such as Shops2 from matching the prefix. Any IOException counts as
     * outside.
     */
    private boolean isInShopsFolder(String fileName) {
        File shopsFolder = new File(plugin.getDataFolder() + "/Shops/");
        try {
            String base = shopsFolder.getCanonicalPath() + File.separator;
            return new File(shopsFolder, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
