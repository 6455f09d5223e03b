/*
 * Handles clicks in the shop editor menus and the chat replies those menus ask for. Each menu is
 * recognised by comparing the view title with a configured message, and its buttons are told apart
 * by persistent-data tags. A create-shop, create-item, buy or sell button arms a chat capture: it
 * stores the player, the pending function and the target item in instance fields shared by every
 * player, then closes the view. editorMessages consumes that player's next chat line, writes the
 * shop YAML under the plugin's Shops folder, and reopens the main editor on the main thread. A
 * shop must be left-clicked in the main editor first, because item edits and price saves target
 * the shop in currentShopInEditor. Shop deletion goes through a confirm menu built by
 * openDeleteShopGUI.
 */
package nortaza.anotherlevelshop.paper.events;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.utility.Parser;
import nortaza.anotherlevelshop.utility.ShopFileManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.currentShopFile;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.getConfigForShop;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.messagesFile;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.openMainEditorGUI;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.openSelectedShopEditor;

public class ShopEditorGUIEvents implements Listener {
    Main plugin = Main.getInstance();
    /**
     * True while a chat reply is pending; cleared in editorMessages before the reply is handled.
     */
    Boolean editorMode = false;
    /**
     * Only this player's next chat message is captured; there is one slot for the whole server.
     */
    Player editorPlayer = null;
    /**
     * One of create-shop, create-item, buy-item or sell-item; selects the branch in
     * editorMessages.
     */
    String editorFunction = "";
    /**
     * Shop name without the .yml suffix; set only by a left click in the main editor and used to
     * build the file path for item edits.
     */
    String currentShopInEditor = "";
    /**
     * YAML path prefix of the item whose price is being edited, taken from the buy or sell button
     * tag.
     */
    String currentItemInEditorPath = "";

    @EventHandler
    public void onClickMainEditorGUI(InventoryClickEvent event) {
        // Each handler matches the menu by its rendered title, so two menus configured with the
        // same title would both react to the same click.
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-main-editor-gui-title")))) {
            // Empty slots have no meta to inspect, so the handler cancels the click and stops
            // here.
            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }
            NamespacedKey key = new NamespacedKey(plugin, "create-shop");
            // The create-shop check and the shop-name check are independent ifs, so an item
            // carrying both tags would trigger both.
            if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key)) {
                editorMode = true;
                editorPlayer = (Player) event.getView().getPlayer();
                editorFunction = "create-shop";
                event.getView().getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-write-shop-name")));
                event.getView().close();
            }
            NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
            if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(shopKey)) {
                // A left click (shift included) opens page 0 of that shop's editor and remembers
                // the shop; a right click opens the delete confirmation. Other click types do
                // nothing.
                if (event.getClick().isLeftClick()) {
                    currentShopInEditor = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING);
                    event.getView().getPlayer().sendMessage("Shop: " + currentShopInEditor);
                    openSelectedShopEditor((Player) event.getView().getPlayer(), currentShopInEditor, 0);
                }
                else if (event.getClick().isRightClick()) {
                    openDeleteShopGUI((Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING));
                }

            }
            // Cancelling keeps the menu's icons from being taken or moved.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickShopEditorGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-editor-gui-title")))) {
            // Clicks on empty slots still reach the cancel below, so nothing can be placed into
            // the menu.
            if (event.getCurrentItem() != null) {
                NamespacedKey key = new NamespacedKey(plugin, "create-item");
                NamespacedKey itemPath = new NamespacedKey(plugin, "item-id");
                NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
                NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");
                // Page buttons carry both the shop name and the target page number, so the editor
                // reopens at that page without relying on currentShopInEditor.
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(nextPageKey)) {
                    openSelectedShopEditor((Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(nextPageKey, PersistentDataType.INTEGER));
                }
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(previousPageKey)) {
                    openSelectedShopEditor((Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(previousPageKey, PersistentDataType.INTEGER));
                }
                // Arms a chat capture for adding the held item; closing the view lets the player
                // type.
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key)) {
                    editorMode = true;
                    editorPlayer = (Player) event.getView().getPlayer();
                    editorFunction = "create-item";
                    event.getView().getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-write-item")));
                    event.getView().close();
                } else if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(itemPath)) {
                    String itemID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(itemPath, PersistentDataType.STRING);
                    event.getView().getPlayer().sendMessage("Item: " + itemID);
                    openSelectedShopItemEditor((Player) event.getView().getPlayer(), currentShopInEditor, itemID);
                }
            }
            event.setCancelled(true);
        }
    }


    @EventHandler
    public void onClickSelectedShopItemEditorGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-editor-item-gui-title")))) {
            if (event.getCurrentItem() != null) {
                NamespacedKey buyKey = new NamespacedKey(plugin, "buy-item");
                NamespacedKey sellKey = new NamespacedKey(plugin, "sell-item");
                // The buy or sell button's tag holds the item path, which editorMessages extends
                // with .buyprice or .sellprice. For example, a tag of items.3 gives
                // items.3.buyprice.
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(buyKey)) {
                    editorFunction = "buy-item";
                    editorMode = true;
                    editorPlayer = (Player) event.getView().getPlayer();
                    currentItemInEditorPath = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(buyKey, PersistentDataType.STRING);
                    event.getView().close();
                } else if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(sellKey)) {
                    currentItemInEditorPath = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(sellKey, PersistentDataType.STRING);
                    editorMode = true;
                    editorPlayer = (Player) event.getView().getPlayer();
                    editorFunction = "sell-item";
                    event.getView().close();
                }
            }
            event.setCancelled(true);
        }
    }

    /**
     * Builds a 27-slot menu with the buy button in slot 11 and the sell button in slot 15. Each
     * button's name shows the current price read from the shop config at itemID plus .buyprice or
     * .sellprice. requireNonNull throws if the message text or the price is missing, and then no
     * menu opens.
     */
    private void openSelectedShopItemEditor(Player player, String currentShopInEditor, String itemID) {
        Inventory selectedItemEditorGUI = Bukkit.createInventory(null, 27, Parser.parseKyori(messagesFile.getString("shop-editor-item-gui-title")));
        ItemStack buyItem = new ItemStack(Material.EMERALD);
        ItemMeta buyItemMeta = buyItem.getItemMeta();
        buyItemMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "buy-item"), PersistentDataType.STRING, itemID);
        buyItemMeta.displayName(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-editor-item-gui-buy-item"))
                .replace("%price%", Objects.requireNonNull(getConfigForShop(currentShopInEditor).getString(itemID + ".buyprice")))));
        buyItemMeta.lore(Parser.parseKyori(messagesFile.getStringList("shop-editor-item-gui-buy-item-lore")));
        buyItem.setItemMeta(buyItemMeta);
        selectedItemEditorGUI.setItem(11, buyItem);
        ItemStack sellItem = new ItemStack(Material.PINK_STAINED_GLASS_PANE);
        ItemMeta sellItemMeta = sellItem.getItemMeta();
        sellItemMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "sell-item"), PersistentDataType.STRING, itemID);
        sellItemMeta.displayName(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-editor-item-gui-sell-item"))
                .replace("%price%", Objects.requireNonNull(getConfigForShop(currentShopInEditor).getString(itemID + ".sellprice")))));
        sellItemMeta.lore(Parser.parseKyori(messagesFile.getStringList("shop-editor-item-gui-sell-item-lore")));
        sellItem.setItemMeta(sellItemMeta);
        selectedItemEditorGUI.setItem(15, sellItem);
        player.openInventory(selectedItemEditorGUI);
    }

    @EventHandler
    public void editorMessages(AsyncChatEvent event) {
        // Chat from anyone else, or when nothing is armed, passes through untouched.
        if (editorMode && event.getPlayer().equals(editorPlayer)) {
            // Turns the chat component into a plain string for name, keyword and number checks.
            String message = Parser.parseKyoriString(event.originalMessage());
            // The capture is disarmed before any branch runs, so only one message is ever consumed
            // per button press.
            editorMode = false;
            editorPlayer = null;
            switch (editorFunction) {
                case "create-shop":
                    // Removes every .yml occurrence before it is appended again. For example,
                    // farm.yml becomes farm and then farm.yml, while a.ymlb becomes ab.
                    if (message.contains(".yml")) {
                        message = message.replace(".yml", "");
                    }
                    // The word cancel, in any case, aborts the step, and the message itself is
                    // hidden from chat.
                    if (message.equalsIgnoreCase("cancel")) {
                        event.getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        editorFunction = "";
                        // AsyncChatEvent can fire off the main thread, and inventories must be
                        // opened on it, so reopening is scheduled as a task.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            openMainEditorGUI(event.getPlayer());
                        });
                        event.setCancelled(true);
                        return;
                    } else {
                        ShopFileManager.getInstance().createShopFile(message + ".yml", event.getPlayer());
                    }
                    editorFunction = "";
                    event.setCancelled(true);
                    break;
                case "create-item":
                    if (message.equalsIgnoreCase("cancel")) {
                        event.getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        editorFunction = "";
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            openMainEditorGUI(event.getPlayer());
                        });
                        event.setCancelled(true);
                        return;
                    } else if (message.equalsIgnoreCase("item")) {
                        // Reloading from disk before setting keys keeps edits saved since the last
                        // load.
                        currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                        ConfigurationSection itemsSection = getConfigForShop(currentShopInEditor).getConfigurationSection("items");
                        // The new key is the count of existing item keys. Keys 0, 1 and 2 give
                        // index 3, and no items section gives 0.
                        int itemNumber = 0;
                        if (itemsSection != null) {
                            itemNumber = itemsSection.getKeys(false).size();
                        }
                        ItemStack item = event.getPlayer().getInventory().getItemInMainHand();
                        // New items start with both prices at 0, to be changed later through the
                        // buy and sell buttons; the stack is stored through Bukkit's item
                        // serialization.
                        currentShopFile.createSection("items." + itemNumber);
                        currentShopFile.set("items." + itemNumber + ".buyprice", 0);
                        currentShopFile.set("items." + itemNumber + ".sellprice", 0);
                        currentShopFile.set("items." + itemNumber + ".itemstack", item);
                        // If saving throws, the stack trace is printed and the player gets no
                        // confirmation, but the main editor still reopens.
                        try {
                            currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                            event.getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-item-added")));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        openMainEditorGUI(event.getPlayer());
                    });
                    event.setCancelled(true);
                    break;
                case "buy-item":
                    // The file is reloaded so that only the price at currentItemInEditorPath
                    // changes.
                    currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                    try {
                        // Only whole numbers parse. For example, 25 stores 25, while 12.5 or abc
                        // sends the cancel message, reopens the editor and breaks out without
                        // saving.
                        currentShopFile.set(currentItemInEditorPath + ".buyprice", Integer.parseInt(message));
                    } catch (NumberFormatException e) {
                        event.getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            openMainEditorGUI(event.getPlayer());
                        });
                        event.setCancelled(true);
                        break;
                    }
                    try {
                        currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                        // The confirmation echoes the raw typed text in place of %price%.
                        event.getPlayer().sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-buyprice-set"))
                                .replace("%price%", message)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        openMainEditorGUI(event.getPlayer());
                    });
                    event.setCancelled(true);
                    break;
                case "sell-item":
                    // Same flow as buy-item, but it writes the .sellprice key and sends the
                    // sell-price confirmation.
                    currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                    try {
                        currentShopFile.set(currentItemInEditorPath + ".sellprice", Integer.parseInt(message));
                    } catch (NumberFormatException e) {
                        event.getPlayer().sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            openMainEditorGUI(event.getPlayer());
                        });
                        event.setCancelled(true);
                        break;
                    }
                    try {
                        currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                        event.getPlayer().sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-sellprice-set"))
                                .replace("%price%", message)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        openMainEditorGUI(event.getPlayer());
                    });
                    event.setCancelled(true);
                    break;
            }
            // Every branch that ends with break resets the capture here. The two cancel returns
            // clear editorFunction themselves but leave currentItemInEditorPath as it was.
            currentItemInEditorPath = "";
            editorFunction = "";
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickDeleteGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-main-editor-delete-shop-gui-title")))) {
            // The click is cancelled before any checks, so even empty slots in the confirm menu
            // cannot take items.
            event.setCancelled(true);
            // Only the two buttons made by openDeleteShopGUI carry the action tag.
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "action"), PersistentDataType.STRING)) {
                String action = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "action"), PersistentDataType.STRING);
                if (action.equals("delete")) {
                    String shopName = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "shop-name"), PersistentDataType.STRING);
                    // The shop name comes from the button tag, not from currentShopInEditor, so
                    // the deleted file is the one that was right-clicked.
                    File shopFile = new File(plugin.getDataFolder() + "/Shops/", shopName + ".yml");
                    shopFile.delete();
                    event.getWhoClicked().sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-main-editor-delete-shop-gui-deleted")).replace("%shop%", shopName)));
                    // Inventory clicks arrive on the main thread, so the menu is reopened directly
                    // without scheduling.
                    openMainEditorGUI((Player) event.getWhoClicked());
                } else if (action.equals("cancel")) {
                    openMainEditorGUI((Player) event.getWhoClicked());
                }
            }
        }
    }

    /**
     * The confirm menu holds a red pane that deletes, in slot 15, and a barrier that cancels, in
     * slot 11. Each carries the shop name and an action tag that onClickDeleteGUI reads.
     */
    private void openDeleteShopGUI(Player player, String shopName) {
        Inventory deleteShop = Bukkit.createInventory(null, 27, Parser.parseKyori(messagesFile.getString("shop-main-editor-delete-shop-gui-title")));
        NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
        NamespacedKey action = new NamespacedKey(plugin, "action");
        ItemStack confirm = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-main-editor-delete-shop-gui-confirm")));
        confirmMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
        confirmMeta.getPersistentDataContainer().set(action, PersistentDataType.STRING, "delete");
        confirm.setItemMeta(confirmMeta);
        ItemStack cancel = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-main-editor-delete-shop-gui-cancel")));
        cancelMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
        cancelMeta.getPersistentDataContainer().set(action, PersistentDataType.STRING, "cancel");
        cancel.setItemMeta(cancelMeta);
        deleteShop.setItem(15, confirm);
        deleteShop.setItem(11, cancel);
        player.openInventory(deleteShop);
    }
}
