/*
 * Takes the chat line that the shop editor asks for after a GUI button closes the inventory, and
 * applies it to the shop YAML files in the plugin's Shops folder. The click handlers in
 * ShopEditorGUIEvents fill the shared ShopEditor singleton with the waiting player, the pending
 * action and the shop and item path. This listener reads that state, runs the matching action,
 * then resets it. Chat events arrive off the main thread, so each reopening of the editor menu is
 * handed to the Bukkit scheduler. Every message from the waiting player is cancelled, so the typed
 * text never reaches public chat.
 */
package nortaza.anotherlevelshop.paper.events.EditorGUI;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.paper.NortaZaShopCmd;
import nortaza.anotherlevelshop.utility.LogLevel;
import nortaza.anotherlevelshop.utility.Logger;
import nortaza.anotherlevelshop.utility.Parser;
import nortaza.anotherlevelshop.utility.ShopFileManager;

import io.papermc.paper.event.player.AsyncChatEvent;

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
import org.bukkit.inventory.ItemStack;

import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.currentShopFile;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.getConfigForShop;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.messagesFile;

public class EditorMessagesEvent implements Listener {
    private final ShopEditor shopEditor;
    private final ShopFileManager shopFileManager;
    /**
     * The plugin instance owns the scheduled tasks and supplies the data folder that every shop
     * file path is built from.
     */
    Main plugin = Main.getPlugin(Main.class);

    /**
     * Both collaborators are process-wide singletons, so every instance of this listener shares
     * the same editor session.
     */
    public EditorMessagesEvent() {
        this.shopEditor = ShopEditor.getInstance();
        this.shopFileManager = ShopFileManager.getInstance();
    }
    @EventHandler
    public void editorMessages(AsyncChatEvent event) {
        // With no pending prompt, every chat message passes through untouched.
        if (!this.shopEditor.editorMode) {
            return;
        }
        Player player = event.getPlayer();
        // Only the player who clicked the button is captured; other players' chat is left alone
        // even while a prompt is pending.
        if (player.equals(this.shopEditor.editorPlayer)) {
            // originalMessage is the text as the player sent it, before any renderer or decoration
            // changes.
            String message = Parser.parseKyoriString(event.originalMessage());
            // Typing cancel, in any case, aborts every pending action, delete-item included, and
            // returns the player to the main editor menu without touching any file.
            if (message.equalsIgnoreCase("cancel")) {
                player.sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("shop-main-editor-shop-create-cancel")));
                this.shopEditor.editorMode = false;
                this.shopEditor.editorPlayer = null;
                this.shopEditor.editorFunction = "";
                // Inventories must be opened on the server thread, so the menu is scheduled rather
                // than opened from this async handler.
                Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                event.setCancelled(true);
                return;
            }
            // The session is closed before the action runs, so this player's next chat line is
            // normal chat whatever the outcome. editorFunction stays set until the switch has read
            // it.
            this.shopEditor.editorMode = false;
            this.shopEditor.editorPlayer = null;
            // An editorFunction that matches no case skips straight to the reset below, with no
            // file change.
            switch (this.shopEditor.editorFunction) {
                case "create-shop" -> {
                    // Every occurrence of .yml is removed and then one is appended: typing
                    // shops.yml gives shops.yml, and a.ymlb becomes ab.yml.
                    if (message.contains(".yml")) {
                        message = message.replace(".yml", "");
                    }
                    // A name that would resolve outside the Shops folder, such as ../config, is
                    // refused with the cancel message.
                    if (!isInShopsFolder(message + ".yml")) {
                        player.sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        this.shopEditor.editorFunction = "";
                        Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                        event.setCancelled(true);
                        return;
                    }
                    // This success path does not reopen the menu here; what happens next is up to
                    // createShopFile.
                    shopFileManager.createShopFile((message + ".yml"), player);
                    this.shopEditor.editorFunction = "";
                    event.setCancelled(true);
                }
                case "create-item" -> {
                    // Only the exact word item, in any case, adds the held item; any other text
                    // just returns to the menu.
                    if (message.equalsIgnoreCase("item")) {
                        // The file is reloaded from disk so the append works on its current
                        // contents, and it is saved back below.
                        currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                        // The next index is the count of existing keys: with items 0, 1 and 2
                        // present, the new entry is items.3. This needs keys that run densely from
                        // 0, which delete-item keeps by renumbering. The count is read through
                        // getConfigForShop, not from the freshly loaded currentShopFile.
                        ConfigurationSection itemsSection = getConfigForShop(shopEditor.currentShopInEditor).getConfigurationSection("items");
                        int itemNumber = 0;
                        if (itemsSection != null) {
                            itemNumber = itemsSection.getKeys(false).size();
                        }
                        // Whatever is in the main hand is stored, an empty hand included. Both
                        // prices start at 0 and are set later through the item editor.
                        ItemStack item = player.getInventory().getItemInMainHand();
                        currentShopFile.createSection("items." + itemNumber);
                        currentShopFile.set("items." + itemNumber + ".buyprice", 0);
                        currentShopFile.set("items." + itemNumber + ".sellprice", 0);
                        currentShopFile.set("items." + itemNumber + ".itemstack", item);
                        // A failed save is only logged; the player gets the menu back without the
                        // success message.
                        try {
                            currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                            event.getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-item-added")));
                        } catch (IOException e) {
                            Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                        }
                        Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                        event.setCancelled(true);
                        // break leaves the switch, so the fallback below is skipped.
                        break;
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                    event.setCancelled(true);
                }
                case "buy-item" -> {
                    // The chat text must parse as an int. 250 stores buyprice 250, and negative
                    // numbers are stored too. Text such as 2.5, 1e3 or a value beyond the int
                    // range sends the cancel message and saves nothing.
                    currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                    try {
                        // currentItemInEditorPath is the item path carried by the clicked button,
                        // so the price is written beneath that entry.
                        currentShopFile.set(shopEditor.currentItemInEditorPath + ".buyprice", Integer.parseInt(message));
                    } catch (NumberFormatException e) {
                        player.sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                        event.setCancelled(true);
                        break;
                    }
                    try {
                        currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                        // %price% is filled with the raw chat text, not the parsed number.
                        event.getPlayer().sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-buyprice-set")).replace("%price%", message)));
                    } catch (IOException e) {
                        Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                    event.setCancelled(true);
                }
                case "sell-item" -> {
                    // Same flow as buy-item, but it writes sellprice.
                    currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                    try {
                        currentShopFile.set(shopEditor.currentItemInEditorPath + ".sellprice", Integer.parseInt(message));
                    } catch (NumberFormatException e) {
                        player.sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                        event.setCancelled(true);
                        break;
                    }
                    try {
                        currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                        event.getPlayer().sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-sellprice-set")).replace("%price%", message)));
                    } catch (IOException e) {
                        Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                    event.setCancelled(true);
                }
                case "delete-item" -> {
                    // Any chat text other than cancel confirms the deletion; its content is not
                    // checked.
                    currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                    // Setting a path to null removes that entry and all of its children.
                    currentShopFile.set(shopEditor.currentItemInEditorPath, null);
                    int itemNumber = 0;
                    // The keys are copied into a list first because the loop adds and removes keys
                    // in this same section. Entries shift down so that indices stay 0..n-1. With
                    // 0, 2 and 3 left after deleting 1, key 0 stays, key 2 moves to items.1 and
                    // key 3 moves to items.2. Only buyprice, sellprice and itemstack are carried
                    // over, so any other field on a shifted entry is dropped.
                    for (String itemKey : new ArrayList<>(currentShopFile.getConfigurationSection("items").getKeys(false))) {
                        if (!itemKey.equals(String.valueOf(itemNumber))) {
                            for (String field : List.of("buyprice", "sellprice", "itemstack")) {
                                currentShopFile.set("items." + itemNumber + "." + field, currentShopFile.get("items." + itemKey + "." + field));
                            }
                            currentShopFile.set("items." + itemKey, null);
                        }
                        // This is the target position, advanced for every key whether or not that
                        // key moved.
                        itemNumber++;
                    }
                    try {
                        currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", shopEditor.currentShopInEditor + ".yml"));
                        // %item% shows the deleted path as it was before renumbering.
                        event.getPlayer().sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-deleted")).replace("%item%", shopEditor.currentItemInEditorPath)));
                    } catch (IOException e) {
                        Logger.log(LogLevel.ERROR, "Error while saving shop file: " + e.getMessage());
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> NortaZaShopCmd.openMainEditorGUI(player));
                    event.setCancelled(true);
                }
            }
            // After any action the rest of the session is cleared, so a stale item path or
            // function cannot apply to the next prompt.
            this.shopEditor.currentItemInEditorPath = "";
            this.shopEditor.editorFunction = "";
            event.setCancelled(true);
        }
    }

    /**
     * Both paths are made canonical, which resolves .. segments and symbolic links.
     * Path.startsWith then compares them component by component, so Shops2/x.yml does not count as
     * inside Shops. The folder itself is rejected, and an IOException during resolution counts as
     * outside.
     */
    private boolean isInShopsFolder(String fileName) {
        try {
            File base = new File(plugin.getDataFolder() + "/Shops/").getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }
}
