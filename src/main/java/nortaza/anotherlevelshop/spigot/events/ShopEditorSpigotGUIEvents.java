/*
 * Runs an in-game shop editor built from chest menus and chat prompts. The click handlers
 * recognise each menu by comparing the view title with a title parsed from messagesFile, and
 * recognise each button by a persistent data key on the clicked item. Buttons that need typed
 * input fill the listener's editor fields and close the menu. The next chat message from that
 * player is consumed by editorMessages, which creates a shop file, appends the held item, or sets
 * a price, and then schedules the main editor menu to reopen. The editor fields are instance state
 * read and written by every handler in this listener, so a prompt stays armed until that chat
 * message arrives.
 */
package nortaza.anotherlevelshop.spigot.events;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd;
import nortaza.anotherlevelshop.utility.Parser;
import nortaza.anotherlevelshop.utility.ShopFileManager;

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
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import static nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd.messagesFile;

/**
 * One listener instance holds the editor state, so the click handlers and the chat handler must
 * run on the same object for a prompt to reach editorMessages.
 */
public class ShopEditorSpigotGUIEvents implements Listener {

    /**
     * Used as the namespace of every NamespacedKey here and as the owner of tasks scheduled with
     * runTask, so keys must match the ones written by the menu builders under the same plugin.
     */
    Main plugin = Main.getInstance();
    /**
     * Set to true by clicks that ask for chat input; editorMessages only acts while it is true and
     * resets it before handling the message.
     */
    Boolean editorMode = false;
    /**
     * Only chat from this player is consumed as editor input; it is set back to null as soon as
     * their message arrives.
     */
    Player editorPlayer = null;
    /**
     * Selects the branch in editorMessages: "create-shop", "create-item", "buy-item" or
     * "sell-item", and is emptied after each handled message.
     */
    String editorFunction = "";
    /**
     * Shop name without the .yml suffix, set by a left click in the main editor and used to build
     * Shops/<name>.yml; it is not cleared after a chat message, so later item edits keep targeting
     * this shop.
     */
    String currentShopInEditor = "";
    /**
     * Config path of the item whose price is being edited, copied from the buy or sell button; the
     * chat handler appends .buyprice or .sellprice to it.
     */
    String currentItemInEditorPath = "";

    @EventHandler
    public void onClickMainEditorGUI(InventoryClickEvent e){
        // The title check must produce exactly the string the main editor menu was created with,
        // otherwise none of these buttons respond.
        if(e.getView().getTitle().equals(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-gui-title")))){
            if(e.getCurrentItem() != null){
                NamespacedKey key = new NamespacedKey(plugin, "create-shop");
                // The create-shop button arms a prompt for the clicking player and closes the menu
                // so the shop name can be typed in chat.
                if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.STRING)){
                    editorMode = true;
                    editorPlayer = (Player) e.getView().getPlayer();
                    editorFunction = "create-shop";
                    e.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-write-shop-name")));
                    e.getView().close();
                }

                NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
                // Shop icons carry their name under shop-name: a left click records it in
                // currentShopInEditor and opens its editor at page 0, while a right click opens
                // the delete confirmation without changing currentShopInEditor.
                if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(shopKey, PersistentDataType.STRING)){
                    if(e.getClick().isLeftClick()){
                        currentShopInEditor = e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING);
                        e.getView().getPlayer().sendMessage("Shop: " + currentShopInEditor);
                        NortaZaShopSpigotCmd.openSelectedShopEditor((Player) e.getView().getPlayer(), currentShopInEditor, 0);
                    } else if(e.getClick().isRightClick()){
                        openDeleteShopGUI((Player) e.getView().getPlayer(), e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING));
                    }

                }
            }
            // Cancelling stops items from being taken out of or placed into the menu.
            e.setCancelled(true);
        }
    }
    @EventHandler
    public void onClickShopEditorGUI(InventoryClickEvent e){
        if(e.getView().getTitle().equals(Parser.parseKyoriSpigot(messagesFile.getString("shop-editor-gui-title")))){
            if(e.getCurrentItem() != null) {
                NamespacedKey key = new NamespacedKey(plugin, "create-item");
                NamespacedKey itemPath = new NamespacedKey(plugin, "item-id");
                NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
                NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");

                // Page buttons carry the target page under next-page or previous-page and the shop
                // under shop-name, and both reopen the editor at that page for that shop.
                if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(nextPageKey, PersistentDataType.INTEGER)){
                    NortaZaShopSpigotCmd.openSelectedShopEditor((Player) e.getView().getPlayer(), e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING), e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(nextPageKey, PersistentDataType.INTEGER));
                }
                if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(previousPageKey, PersistentDataType.INTEGER)){
                    NortaZaShopSpigotCmd.openSelectedShopEditor((Player) e.getView().getPlayer(), e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(shopKey, PersistentDataType.STRING), e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(previousPageKey, PersistentDataType.INTEGER));
                }
                // The create-item prompt expects the word item in chat, which adds the item held
                // in the main hand.
                if (e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                    editorMode = true;
                    editorPlayer = (Player) e.getView().getPlayer();
                    editorFunction = "create-item";
                    e.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-write-item")));
                    e.getView().close();
                }else if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(itemPath, PersistentDataType.STRING)) {
                    String itemID = e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(itemPath, PersistentDataType.STRING);
                    e.getView().getPlayer().sendMessage("Item: " + itemID);

                    // The shop comes from currentShopInEditor rather than from the icon, so this
                    // relies on the earlier left click in the main editor.
                    openSelectedShopItemEditor((Player) e.getView().getPlayer(), currentShopInEditor, itemID);
                }
            }
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickSelectedShopItemEditorGUI(InventoryClickEvent e){
        if(e.getView().getTitle().equals(Parser.parseKyoriSpigot(messagesFile.getString("shop-editor-item-gui-title")))){
            if(e.getCurrentItem() != null){
                NamespacedKey buyKey = new NamespacedKey(plugin, "buy-item");
                NamespacedKey sellKey = new NamespacedKey(plugin, "sell-item");
                // The buy and sell buttons each carry the item path; either one arms a price
                // prompt for that path and closes the menu.
                if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(buyKey, PersistentDataType.STRING)) {

                    editorFunction = "buy-item";
                    editorMode = true;
                    editorPlayer = (Player) e.getView().getPlayer();
                    currentItemInEditorPath = e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(buyKey, PersistentDataType.STRING);
                    e.getView().close();
                } else if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(sellKey, PersistentDataType.STRING)) {
                    currentItemInEditorPath = e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(sellKey, PersistentDataType.STRING);
                    editorMode = true;
                    editorPlayer = (Player) e.getView().getPlayer();
                    editorFunction = "sell-item";
                    e.getView().close();
                }
            }
            e.setCancelled(true);
        }
    }

    /**
     * Builds a three-row (27 slot) menu with an emerald buy button in slot 11 and a pink pane sell
     * button in slot 15. The prices shown come from the shop config at itemID plus .buyprice or
     * .sellprice, so an itemID of items.3 reads items.3.buyprice. requireNonNull throws
     * NullPointerException when the message or the price is missing, and the menu is then not
     * opened.
     */
    private void openSelectedShopItemEditor(Player player, String currentShopInEditor, String itemID) {
            Inventory selectedItemEditorGUI = Bukkit.createInventory(null, 27,
                    Parser.parseKyoriSpigot(messagesFile.getString("shop-editor-item-gui-title")));

            ItemStack buyItem = new ItemStack(Material.EMERALD);
            ItemMeta buyItemMeta = buyItem.getItemMeta();
            // Storing itemID on the button lets onClickSelectedShopItemEditorGUI recover which
            // item was clicked without other state.
            buyItemMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "buy-item"), PersistentDataType.STRING, itemID);
            buyItemMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-editor-item-gui-buy-item")).replace("%price%", Objects.requireNonNull(NortaZaShopSpigotCmd.getConfigForShop(currentShopInEditor).getString(itemID + ".buyprice")))));
            buyItemMeta.setLore(Parser.parseKyoriSpigot(messagesFile.getStringList("shop-editor-item-gui-buy-item-lore")));
            buyItem.setItemMeta(buyItemMeta);
            selectedItemEditorGUI.setItem(11, buyItem);

            ItemStack sellItem = new ItemStack(Material.PINK_STAINED_GLASS_PANE);
            ItemMeta sellItemMeta = sellItem.getItemMeta();
            sellItemMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "sell-item"), PersistentDataType.STRING, itemID);
            sellItemMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-editor-item-gui-sell-item")).replace("%price%", Objects.requireNonNull(NortaZaShopSpigotCmd.getConfigForShop(currentShopInEditor).getString(itemID + ".sellprice")))));
            sellItemMeta.setLore(Parser.parseKyoriSpigot(messagesFile.getStringList("shop-editor-item-gui-sell-item-lore")));
            sellItem.setItemMeta(sellItemMeta);
            selectedItemEditorGUI.setItem(15, sellItem);

            player.openInventory(selectedItemEditorGUI);
    }

    /**
     * Chat events can fire off the server thread, so every menu reopen here goes through runTask,
     * which runs it on the main thread.
     */
    @EventHandler
    public void editorMessages(AsyncPlayerChatEvent e){
        if(editorMode && e.getPlayer().equals(editorPlayer)) {
            String message = e.getMessage();
            // Both fields are cleared before the switch so that the following chat messages are
            // ordinary chat even if this branch fails.
            editorMode = false;
            editorPlayer = null;
            switch (editorFunction){
                case "create-shop":
                    // replace strips every ".yml" in the text before one is appended below, so
                    // typing spawn.yml gives the file spawn.yml and not spawn.yml.yml.
                    if(message.contains(".yml")){
                        message = message.replace(".yml", "");
                    }
                    // The cancel check runs after the suffix is stripped, so cancel.yml also
                    // aborts, since it becomes cancel.
                    if(message.equalsIgnoreCase("cancel")){
                        e.getPlayer().sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        editorFunction = "";
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(e.getPlayer());
                        });
                        // Cancelling the chat event keeps the typed editor input out of public
                        // chat.
                        e.setCancelled(true);
                        return;
                    }
                    // The shop file name is the stripped message plus .yml; creating the file is
                    // left to ShopFileManager.
                    ShopFileManager.getInstance().createShopFile(message + ".yml", e.getPlayer());
                    editorFunction = "";
                    e.setCancelled(true);
                    break;
                case "create-item":
                    if(message.equalsIgnoreCase("cancel")){
                        e.getPlayer().sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        editorFunction = "";
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(e.getPlayer());
                        });
                        e.setCancelled(true);
                        return;
                    }

                    // Only the word item, in any case, adds the held item; any other text skips
                    // the write and still reopens the main menu below.
                    if(message.equalsIgnoreCase("item")){
                        // The file is reloaded from disk into the shared currentShopFile so the
                        // write below starts from the saved contents.
                        NortaZaShopSpigotCmd.currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));

                        // The new key is the number of entries already under items, so with keys
                        // 0, 1 and 2 the item is written to items.3; with no items section it
                        // becomes items.0.
                        ConfigurationSection itemsSection = NortaZaShopSpigotCmd.getConfigForShop(currentShopInEditor).getConfigurationSection("items");
                        int itemNumber = 0; // Default number if no items are present

                        if (itemsSection != null) {
                            itemNumber = itemsSection.getKeys(false).size();
                        }

                        ItemStack item = e.getPlayer().getInventory().getItemInMainHand();

                        NortaZaShopSpigotCmd.currentShopFile.createSection("items." + itemNumber);
                        // New items start with buy and sell prices of 0 until set in the item
                        // editor.
                        NortaZaShopSpigotCmd.currentShopFile.set("items." + itemNumber + ".buyprice", 0);
                        NortaZaShopSpigotCmd.currentShopFile.set("items." + itemNumber + ".sellprice", 0);
                        NortaZaShopSpigotCmd.currentShopFile.set("items." + itemNumber + ".itemstack", item);
                        // If the save fails, the stack trace is printed and the player gets no
                        // confirmation message.
                        try {
                            NortaZaShopSpigotCmd.currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                            e.getPlayer().sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-item-added")));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        }
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(e.getPlayer());
                        });
                    e.setCancelled(true);
                    break;
                case "buy-item":
                    // The file is reloaded so that only the price key changes on top of what is
                    // saved on disk.
                    NortaZaShopSpigotCmd.currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                    try {
                        // Integer.parseInt rejects non-numeric or out-of-range text such as 12.5
                        // or 3000000000, which sends the cancel message and saves nothing.
                        NortaZaShopSpigotCmd.currentShopFile.set(currentItemInEditorPath + ".buyprice" , Integer.parseInt(message));
                    } catch (NumberFormatException ex) {
                        e.getPlayer().sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(e.getPlayer());
                        });
                        e.setCancelled(true);
                        // This break leaves the switch, so the shared cleanup at the end still
                        // runs.
                        break;
                    }
                    try {
                        NortaZaShopSpigotCmd.currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                        // The confirmation echoes the typed text, so entering 250 shows 250 in
                        // place of %price%.
                        e.getPlayer().sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-buyprice-set")).replace("%price%", message)));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        NortaZaShopSpigotCmd.openMainEditorGUI(e.getPlayer());
                    });
                    e.setCancelled(true);
                    break;
                case "sell-item":
                    NortaZaShopSpigotCmd.currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                    try {
                        // Same parsing rules as the buy price: only whole numbers within int range
                        // are stored.
                        NortaZaShopSpigotCmd.currentShopFile.set(currentItemInEditorPath + ".sellprice" , Integer.parseInt(message));
                    } catch (NumberFormatException ex) {
                        e.getPlayer().sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-shop-create-cancel")));
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            NortaZaShopSpigotCmd.openMainEditorGUI(e.getPlayer());
                        });
                        e.setCancelled(true);
                        break;
                    }
                    try {
                        NortaZaShopSpigotCmd.currentShopFile.save(new File(plugin.getDataFolder() + "/Shops/", currentShopInEditor + ".yml"));
                        e.getPlayer().sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-main-editor-item-sellprice-set")).replace("%price%", message)));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        NortaZaShopSpigotCmd.openMainEditorGUI(e.getPlayer());
                    });
                    e.setCancelled(true);
                    break;
                // An unknown function leaves the message to the cleanup below, which still clears
                // the fields and cancels the event.
                default:
                    break;
            }
            // Shared cleanup after every branch that breaks; the cancel branches return early and
            // skip it, after clearing editorFunction themselves.
            currentItemInEditorPath = "";
            editorFunction = "";
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickDeleteGUI(InventoryClickEvent event) {
        // The event is cancelled before the null check so that every click in this menu is
        // blocked, including clicks on empty slots.
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-delete-shop-gui-title")))) {
            event.setCancelled(true); // Prevent item movement

            if (event.getCurrentItem() == null) return;

            // Get the persistent data container of the clicked item
            if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "action"), PersistentDataType.STRING)) {
                // Only buttons with an action value of delete or cancel do anything; other values
                // are ignored.
                String action = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "action"), PersistentDataType.STRING);

                if (action.equals("delete")) {
                    // The shop name comes from the button, and the file Shops/<name>.yml is
                    // removed from disk.
                    String shopName = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "shop-name"), PersistentDataType.STRING);
                    // Perform the delete action
                    File shopFile = new File(plugin.getDataFolder() + "/Shops/", shopName + ".yml");
                    shopFile.delete();

                    // %shop% is replaced with the deleted shop's name before the message is
                    // parsed.
                    event.getWhoClicked().sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("shop-main-editor-delete-shop-gui-deleted")).replace("%shop%", shopName)));
                    // Revert to main GUI
                    NortaZaShopSpigotCmd.openMainEditorGUI((Player) event.getWhoClicked());
                } else if (action.equals("cancel")) {
                    // Cancel the delete operation and revert to the main GUI
                    NortaZaShopSpigotCmd.openMainEditorGUI((Player) event.getWhoClicked());
                }
            }
        }
    }

    /**
     * Builds a 27-slot confirmation menu with two buttons that both carry the shop name and an
     * action value that onClickDeleteGUI reads.
     */
    private void openDeleteShopGUI(Player player, String shopName) {
        Inventory deleteShop = Bukkit.createInventory(null, 27, Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-delete-shop-gui-title")));
        NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
        NamespacedKey action = new NamespacedKey(plugin, "action");

        ItemStack confirm = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-delete-shop-gui-confirm")));
        confirmMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
        confirmMeta.getPersistentDataContainer().set(action, PersistentDataType.STRING, "delete");
        confirm.setItemMeta(confirmMeta);

        ItemStack cancel = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(Parser.parseKyoriSpigot(messagesFile.getString("shop-main-editor-delete-shop-gui-cancel")));
        cancelMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
        cancelMeta.getPersistentDataContainer().set(action, PersistentDataType.STRING, "cancel");
        cancel.setItemMeta(cancelMeta);

        // The red confirm pane goes in slot 15 on the right and the barrier cancel in slot 11 on
        // the left, matching the buy and sell layout of the item editor.
        deleteShop.setItem(15, confirm);
        deleteShop.setItem(11, cancel);

        player.openInventory(deleteShop);
    }
}
