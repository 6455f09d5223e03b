/*
 * Handles clicks in the shop editor's inventory menus and builds two of them: the per-item editor
 * and the shop delete confirmation. Each handler knows its menu by comparing the view title with a
 * title from the messages file. It knows a button by the keys stored in the clicked item's
 * persistent data container, so a button's meaning never depends on its slot or material. Buttons
 * that need typed input fill the shared ShopEditor session and close the view, and
 * EditorMessagesEvent then reads the next chat line. Every click inside a recognised menu is
 * cancelled, so no item can be taken out.
 */
package nortaza.anotherlevelshop.paper.events.EditorGUI;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.utility.Parser;

import java.io.File;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.getConfigForShop;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.messagesFile;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.openMainEditorGUI;
import static nortaza.anotherlevelshop.paper.NortaZaShopCmd.openSelectedShopEditor;

public class ShopEditorGUIEvents implements Listener {
    /**
     * Every NamespacedKey is built under this plugin, so it matches keys written by the menu
     * builders under the same plugin.
     */
    Main plugin = Main.getInstance();
    /**
     * This is the same session object the chat listener reads.
     */
    private final ShopEditor shopEditor = ShopEditor.getInstance();
    @EventHandler
    public void onClickMainEditorGUI(InventoryClickEvent event) {
        // Matching uses the title component alone, so any inventory with this exact title is
        // treated as the main editor menu.
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-main-editor-gui-title")))) {
            // A click on an empty slot is cancelled and ignored.
            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }
            NamespacedKey key = new NamespacedKey(this.plugin, "create-shop");
            PersistentDataContainer pdc = event.getCurrentItem().getItemMeta().getPersistentDataContainer();
            Player player = (Player) event.getView().getPlayer();
            // The create-shop button arms the chat prompt for a new shop name; closing the view
            // lets the player type it.
            if (pdc.has(key)) {
                shopEditor.editorMode = true;
                shopEditor.editorPlayer = player;
                shopEditor.editorFunction = "create-shop";
                player.sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-write-shop-name")));
                event.getView().close();
            }
            NamespacedKey shopKey = new NamespacedKey(this.plugin, "shop-name");
            if (pdc.has(shopKey)) {
                // A left click stores the shop in the session, which the item buttons of the shop
                // editor depend on, and opens its first page, page 0. A right click asks for
                // delete confirmation instead. Other click types do nothing.
                if (event.getClick().isLeftClick()) {
                    shopEditor.currentShopInEditor = pdc.get(shopKey, PersistentDataType.STRING);
                    player.sendMessage("Shop: " + shopEditor.currentShopInEditor);
                    openSelectedShopEditor(player, shopEditor.currentShopInEditor, 0);
                }
                else if (event.getClick().isRightClick()) {
                    openDeleteShopGUI(player,pdc.get(shopKey, PersistentDataType.STRING));
                }
            }
            event.setCancelled(true);
        }
    }
    @EventHandler
    public void onClickShopEditorGUI(InventoryClickEvent event) {
        // Unlike the main menu, this handler checks for a null item and cancels at the end, so
        // empty-slot clicks are also blocked.
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-editor-gui-title")))) {
            if (event.getCurrentItem() != null) {
                NamespacedKey key = new NamespacedKey(this.plugin, "create-item");
                NamespacedKey itemPath = new NamespacedKey(plugin, "item-id");
                NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
                NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");
                // The checks below are separate ifs. A paging click is also tested against
                // create-item and item-id, which a paging button without those keys does not
                // match.
                PersistentDataContainer pdc = event.getCurrentItem().getItemMeta().getPersistentDataContainer();
                Player player = (Player) event.getView().getPlayer();
                // Paging buttons carry both the shop name and the target page number, so paging
                // works from the button alone, without the session.
                if (pdc.has(nextPageKey)) {
                    openSelectedShopEditor(player, pdc.get(shopKey, PersistentDataType.STRING), pdc.get(nextPageKey, PersistentDataType.INTEGER));
                }
                if (pdc.has(previousPageKey)) {
                    openSelectedShopEditor(player, pdc.get(shopKey, PersistentDataType.STRING), pdc.get(previousPageKey, PersistentDataType.INTEGER));
                }
                // The create-item button arms the chat prompt. The chat listener then appends the
                // held item to the shop named in the session.
                if (pdc.has(key)) {
                    shopEditor.editorMode = true;
                    shopEditor.editorPlayer = player;
                    shopEditor.editorFunction = "create-item";
                    player.sendMessage(Parser.parseKyori(messagesFile.getString("shop-main-editor-write-item")));
                    event.getView().close();
                } else if (pdc.has(itemPath)) {
                    String itemID = pdc.get(itemPath, PersistentDataType.STRING);
                    player.sendMessage("Item: " + itemID);
                    // The shop comes from the session, set by the left click in the main menu,
                    // while the item id comes from the button.
                    openSelectedShopItemEditor(player, shopEditor.currentShopInEditor, itemID);
                }
            }
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickSelectedShopItemEditorGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-editor-item-gui-title")))) {
            if (event.getCurrentItem() != null) {
                NamespacedKey buyKey = new NamespacedKey(this.plugin, "buy-item");
                NamespacedKey sellKey = new NamespacedKey(this.plugin, "sell-item");
                NamespacedKey deleteKey = new NamespacedKey(this.plugin, "delete-item");
                ItemMeta meta = event.getCurrentItem().getItemMeta();
                // Items without meta carry no data container and are ignored, but the click is
                // still cancelled below.
                if (meta != null) {
                    PersistentDataContainer pdc = meta.getPersistentDataContainer();
                    Player player = (Player) event.getView().getPlayer();
                    // Each button stores the item path under its own key, so one lookup gives both
                    // the action and the item. The matching chat case in EditorMessagesEvent then
                    // uses editorFunction and currentItemInEditorPath.
                    if (pdc.has(buyKey)) {
                        shopEditor.editorMode = true;
                        shopEditor.editorFunction = "buy-item";
                        shopEditor.editorPlayer = player;
                        shopEditor.currentItemInEditorPath = pdc.get(buyKey, PersistentDataType.STRING);
                        player.sendMessage(Parser.parseKyori(messagesFile.getString("shop-editor-write-buy-price")));
                        event.getView().close();
                    } else if (pdc.has(sellKey)) {
                        shopEditor.editorMode = true;
                        shopEditor.editorPlayer = player;
                        shopEditor.editorFunction = "sell-item";
                        shopEditor.currentItemInEditorPath = pdc.get(sellKey, PersistentDataType.STRING);
                        player.sendMessage(Parser.parseKyori(messagesFile.getString("shop-editor-write-sell-price")));
                        event.getView().close();
                    } else if (pdc.has(deleteKey)) {
                        // The delete button also waits for chat; after that, any line except
                        // cancel removes the item.
                        shopEditor.editorMode = true;
                        shopEditor.editorPlayer = player;
                        shopEditor.editorFunction = "delete-item";
                        shopEditor.currentItemInEditorPath = pdc.get(deleteKey, PersistentDataType.STRING);
                        player.sendMessage(Parser.parseKyori(messagesFile.getString("shop-editor-write-delete-confirm")));
                        event.getView().close();
                    }
                }
            }
            event.setCancelled(true);
        }
    }



    /**
     * Builds a three-row menu of 27 slots with buy, sell and delete buttons in slots 11, 13 and
     * 15, which are columns 2, 4 and 6 of the middle row. Each button is tagged with the item
     * path. The current prices are read from the shop config at itemID plus .buyprice or
     * .sellprice and put in place of %price%. A missing price or message makes requireNonNull
     * throw before the menu opens.
     */
    private void openSelectedShopItemEditor(Player player, String currentShopInEditor, String itemID) {
        Inventory selectedItemEditorGUI = Bukkit.createInventory(null, 27 , Parser.parseKyori(messagesFile.getString("shop-editor-item-gui-title")));
        ItemStack buyItem = new ItemStack(Material.EMERALD);
        ItemMeta buyItemMeta = buyItem.getItemMeta();
        buyItemMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "buy-item"), PersistentDataType.STRING, itemID);
        buyItemMeta.displayName(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-editor-item-gui-buy-item")).replace("%price%", Objects.requireNonNull(getConfigForShop(currentShopInEditor).getString(itemID + ".buyprice")))));
        buyItemMeta.lore(Parser.parseKyori(messagesFile.getStringList("shop-editor-item-gui-buy-item-lore")));
        buyItem.setItemMeta(buyItemMeta);
        selectedItemEditorGUI.setItem(11, buyItem);
        ItemStack sellItem = new ItemStack(Material.PINK_STAINED_GLASS_PANE);
        ItemMeta sellItemMeta = sellItem.getItemMeta();
        sellItemMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "sell-item"), PersistentDataType.STRING, itemID);
        sellItemMeta.displayName(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-editor-item-gui-sell-item")).replace("%price%", Objects.requireNonNull(getConfigForShop(currentShopInEditor).getString(itemID + ".sellprice")))));
        sellItemMeta.lore(Parser.parseKyori(messagesFile.getStringList("shop-editor-item-gui-sell-item-lore")));
        sellItem.setItemMeta(sellItemMeta);
        selectedItemEditorGUI.setItem(13, sellItem);
        ItemStack deleteItem = new ItemStack(Material.BARRIER);
        ItemMeta deleteItemMeta = deleteItem.getItemMeta();
        deleteItemMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "delete-item"), PersistentDataType.STRING, itemID);
        deleteItemMeta.displayName(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-editor-item-gui-delete-item"))));
        deleteItemMeta.lore(Parser.parseKyori(messagesFile.getStringList("shop-editor-item-gui-delete-item-lore")));
        deleteItem.setItemMeta(deleteItemMeta);
        selectedItemEditorGUI.setItem(15, deleteItem);
        player.openInventory(selectedItemEditorGUI);
    }

    @EventHandler
    public void onClickDeleteGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(Parser.parseKyori(messagesFile.getString("shop-main-editor-delete-shop-gui-title")))) {
            // The click is cancelled first, so every outcome below leaves both inventories
            // untouched.
            event.setCancelled(true);
            if (event.getCurrentItem() != null) {
                PersistentDataContainer pdc = event.getCurrentItem().getItemMeta().getPersistentDataContainer();
                Player player = (Player) event.getView().getPlayer();
                NamespacedKey action = new NamespacedKey(plugin, "action");
                // Items without a string action tag, such as ordinary items in the player's own
                // inventory, are ignored.
                if (pdc.has(action, PersistentDataType.STRING)) {
                    String actionValue = pdc.get(action, PersistentDataType.STRING);
                    if (actionValue != null && actionValue.equals("delete")) {
                        // The shop name comes from the clicked confirm button, set when the dialog
                        // was built, not from the session.
                        String shopName = pdc.get(new NamespacedKey(plugin, "shop-name"), PersistentDataType.STRING);
                        File shopFile = new File(plugin.getDataFolder() + "/Shops/", shopName + ".yml");
                        shopFile.delete();
                        player.sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-main-editor-delete-shop-gui-deleted")).replace("%shop%", shopName)));
                        // Opened directly, because inventory click events already run on the
                        // server thread.
                        openMainEditorGUI(player);
                    } else if (actionValue != null && actionValue.equals("cancel")) {
                        openMainEditorGUI(player);
                    }
                }
            }
        }
    }

    /**
     * Builds a confirmation dialog with cancel in slot 11 on the left and confirm in slot 15 on
     * the right. Both carry the shop name and an action tag that onClickDeleteGUI switches on. The
     * title comes from the same message key that onClickDeleteGUI compares against, which is how
     * its clicks get routed there.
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
