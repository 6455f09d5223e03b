/*
 * Handles clicks in the shop menus and in a buy/sell menu, and builds that buy/sell menu. A click
 * in a shop menu is recognised by comparing the view title with each shop's configured title. The
 * handler then reads tags from the clicked item's persistent data container to change page or to
 * open the buy/sell menu for that item. openBuySellGUI copies the item's config path, shop file
 * name and prices into tags on a buy pane and a sell pane, and adds a quantity counter pane with
 * plus and minus panes. onClickBuySellGUI reads those tags back: plus and minus panes rewrite the
 * counter's stored value, and buy and sell panes multiply the configured stack amount and the
 * price by that counter. Every click in either menu ends with the event cancelled, so nothing can
 * be taken out of them.
 */
package nortaza.anotherlevelshop.spigot.events.ShopGUI;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd;
import nortaza.anotherlevelshop.utility.LogLevel;
import nortaza.anotherlevelshop.utility.Logger;
import nortaza.anotherlevelshop.utility.Parser;

import static nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd.getConfigForShop;
import static nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd.messagesFile;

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

/**
 * Registered as a Bukkit listener. Both handlers receive every inventory click on the server and
 * filter by view title before doing anything else.
 */
public class ShopSpigotGUIEvents implements Listener {
    /**
     * Serves as the namespace for every NamespacedKey built here, so keys created in
     * openBuySellGUI match the keys the handlers read back.
     */
    Main plugin = Main.getInstance();

    /**
     * Walks the shop list and parses each shop's gui-title before comparing it with the view
     * title. The first shop that matches handles the click and returns, so if two shops share a
     * title, the one listed first wins.
     */
    @EventHandler
    public void onClickShopGUI(InventoryClickEvent event) {
        for (String shop : NortaZaShopSpigotCmd.getShopList()) {
            if (event.getView().getTitle()
                    .equals(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.getConfigForShop(shop).getString("gui-title")))) {
                // A click on an empty slot gives a null current item; cancelling and returning
                // here keeps getItemMeta below from being called on null.
                if (event.getCurrentItem() == null) {
                    event.setCancelled(true);
                    return;
                }
                ItemStack item = event.getCurrentItem();
                // These key names must equal the names used when the shop page items were tagged,
                // or the has() checks below never match.
                NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
                NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");
                NamespacedKey itemPath = new NamespacedKey(plugin, "itempath");
                NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
                NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");
                // Every branch below reads this one container. An item carrying several tags runs
                // each matching branch in turn.
                PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
                Player player = (Player) event.getView().getPlayer();
                // A paging item stores the target page number under its own key, and the shop file
                // name under shopfilename. The shop is reopened at that page.
                if (pdc.has(nextPageKey, PersistentDataType.INTEGER)) {
                    NortaZaShopSpigotCmd.openSelectedShop(pdc.get(currentShopFileName, PersistentDataType.STRING),
                            player, pdc.get(nextPageKey, PersistentDataType.INTEGER));
                }
                if (pdc.has(previousPageKey, PersistentDataType.INTEGER)) {
                    NortaZaShopSpigotCmd.openSelectedShop(pdc.get(currentShopFileName, PersistentDataType.STRING),
                            player, pdc.get(previousPageKey, PersistentDataType.INTEGER));
                }
                // Only items tagged with both prices open the buy/sell menu. The shop passed on is
                // the list entry whose title matched, and the itempath tag becomes the selected
                // item path.
                if (pdc.has(BuyPricekey, PersistentDataType.INTEGER)
                        && pdc.has(SellPricekey, PersistentDataType.INTEGER)) {
                    Integer buyprice = pdc.get(BuyPricekey, PersistentDataType.INTEGER);
                    Integer sellprice = pdc.get(SellPricekey, PersistentDataType.INTEGER);
                    openBuySellGUI(player, pdc.get(itemPath, PersistentDataType.STRING), buyprice, sellprice, shop,
                            item);
                }
                // Filler and untagged items also reach this line, so no click in a shop menu can
                // move an item.
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Dispatches clicks in the buy/sell menu by the tag found on the clicked item, in this order:
     * buy or sell pane, counter pane, plus pane, minus pane. A click whose item matches none of
     * these only gets cancelled.
     */
    @EventHandler
    public void onClickBuySellGUI(InventoryClickEvent event) {
        if (event.getView().getTitle()
                .equals(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("buy-sell-gui-title")))) {
            if (event.getCurrentItem() != null) {
                ItemStack item = event.getCurrentItem();
                NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
                NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");
                NamespacedKey selectedItemKey = new NamespacedKey(plugin, "selecteditem");
                NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
                NamespacedKey quantityKey = new NamespacedKey(plugin, "quantity");
                NamespacedKey quantityPlusKey = new NamespacedKey(plugin, "quantityplus");
                NamespacedKey quantityMinusKey = new NamespacedKey(plugin, "quantityminus");
                PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();

                Player player = (Player) event.getView().getPlayer();
                // The buy pane carries only buyprice and the sell pane only sellprice, and both
                // carry selecteditem. Which of the two prices is non-null below therefore tells
                // which pane was clicked.
                if ((pdc.has(BuyPricekey, PersistentDataType.INTEGER)
                        || pdc.has(SellPricekey, PersistentDataType.INTEGER)) && pdc.has(selectedItemKey, PersistentDataType.STRING)) {

                    Integer buyprice = pdc.get(BuyPricekey, PersistentDataType.INTEGER);
                    Integer sellprice = pdc.get(SellPricekey, PersistentDataType.INTEGER);
                    // A non-null buy price takes the buy path. The sell path is reached only when
                    // the clicked pane has no buy price.
                    if (buyprice != null) {
                        // This first check covers the price of a single unit. The full total is
                        // checked again once the counter value is known.
                        if (Main.getEconomy().has(player, buyprice)) {
                            // Only completely empty storage slots are counted as room. Partly
                            // filled stacks of the same item add nothing to emptySlots.
                            int emptySlots = 0;
                            for (ItemStack itemStack : player.getInventory().getStorageContents()) {
                                if (itemStack == null) {
                                    emptySlots++;
                                }
                            }
                            // Loads the configured stack at "<selecteditem>.itemstack" in the shop
                            // file named by the pane's shopfilename tag. Its amount is the number
                            // of items bought for one unit of the price.
                            ItemStack itemBuyed = getConfigForShop(pdc.get(currentShopFileName, PersistentDataType.STRING))
                                    .getItemStack(pdc.get(selectedItemKey, PersistentDataType.STRING) + ".itemstack");
                            // If the config has no stack at that path, the click is cancelled with
                            // no message and nothing changes.
                            if (itemBuyed == null) {
                                event.setCancelled(true);
                                return;
                            }

                            // Finds the counter value by scanning the top inventory for the pane
                            // tagged with quantity, which openBuySellGUI puts in slot 49. If
                            // several panes carry the tag, the last one found wins.
                            Integer quantityKeyValue = null;
                            int quantity = itemBuyed.getAmount();

                            for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                                if (item2 != null && item2.getItemMeta().getPersistentDataContainer()
                                        .has(quantityKey, PersistentDataType.INTEGER)) {
                                    quantityKeyValue = item2.getItemMeta().getPersistentDataContainer()
                                            .get(quantityKey, PersistentDataType.INTEGER);
                                }
                            }
                            if (quantityKeyValue == null) {
                                player.sendMessage(Parser.parseKyoriSpigot(" <red>Error: quantityKeyValue is null contact developer to see how to fix this error"));
                                event.setCancelled(true);
                                return;
                            }
                            // Example: a configured stack of 16 with the counter at 3 gives
                            // quantity 48, and the charge is buyprice × 3.
                            quantity *= quantityKeyValue;
                            if (!Main.getEconomy().has(player, buyprice * quantityKeyValue)) {
                                player.sendMessage(Parser.parseKyoriSpigot(
                                        messagesFile.getString("not-enough-money-message")));
                                event.setCancelled(true);
                                return;
                            }
                            int maxStackSize = itemBuyed.getMaxStackSize();

                            // For items that do not stack, requiredSlots equals quantity, and the
                            // configured stack is added once per unit of quantity. Example: 3
                            // swords need 3 empty slots.
                            if (maxStackSize == 1) {
                                int requiredSlots = (int) Math.ceil((double) quantity / itemBuyed.getMaxStackSize());

                                if (emptySlots >= requiredSlots) {
                                    // Money is withdrawn before items are added. The empty-slot
                                    // check above is what makes room for them.
                                    Main.getEconomy().withdrawPlayer(player, buyprice * quantityKeyValue);
                                    player.sendMessage(Parser.parseKyoriSpigot(Objects
                                            .requireNonNull(messagesFile.getString("buy-message"))
                                            .replace("%quantity%", String.valueOf(quantity))
                                            .replace("%price%", String.valueOf(buyprice * quantityKeyValue))));
                                    for (int i = 0; i < quantity; i++) {
                                        event.getView().getPlayer().getInventory().addItem(itemBuyed.clone());
                                    }
                                } else {
                                    player.sendMessage(Parser.parseKyoriSpigot(
                                            messagesFile.getString("not-enough-space-message")));
                                }
                            } else {
                                // Example: quantity 100 with a max stack of 64 gives one full
                                // stack, a leftover of 36, and requiredSlots = ceil(100 / 64) = 2.
                                int stacks = quantity / maxStackSize;
                                int leftover = quantity % maxStackSize;
                                int requiredSlots = (int) Math.ceil((double) quantity / itemBuyed.getMaxStackSize());
                                if (emptySlots >= requiredSlots) {
                                    Main.getEconomy().withdrawPlayer(player, buyprice * quantityKeyValue);
                                    player.sendMessage(Parser.parseKyoriSpigot(Objects
                                            .requireNonNull(messagesFile.getString("buy-message"))
                                            .replace("%quantity%", String.valueOf(quantity))
                                            .replace("%price%", String.valueOf(buyprice * quantityKeyValue))));
                                    // Full stacks are added first, then a single partial stack if
                                    // there is a remainder.
                                    for (int i = 0; i < stacks; i++) {
                                        ItemStack stack = itemBuyed.clone();
                                        stack.setAmount(maxStackSize);
                                        player.getInventory().addItem(stack);
                                    }
                                    if (leftover > 0) {
                                        ItemStack stack = itemBuyed.clone();
                                        stack.setAmount(leftover);
                                        player.getInventory().addItem(stack);
                                    }
                                } else {
                                    player.sendMessage(Parser.parseKyoriSpigot(
                                            messagesFile.getString("not-enough-space-message")));
                                }
                            }
                            event.setCancelled(true);
                        } else {
                            player.sendMessage(Parser.parseKyoriSpigot(
                                    messagesFile.getString("not-enough-money-message")));
                            event.setCancelled(true);
                        }

                    } else if (sellprice != null) {
                        // The sell path uses the same config lookup as buying, keyed by the sell
                        // pane's shopfilename and selecteditem tags.
                        ItemStack itemSell = getConfigForShop(pdc.get(currentShopFileName, PersistentDataType.STRING))
                                .getItemStack(pdc.get(selectedItemKey, PersistentDataType.STRING) + ".itemstack");
                        if (itemSell == null) {
                            event.setCancelled(true);
                            return;
                        }
                        int sellQuantity = itemSell.getAmount();
                        // Unlike the buy path, selling falls back to a counter of 1 when no
                        // counter pane is found, instead of stopping.
                        Integer quantityKeyValue = 1;
                        for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                            if (item2 != null && item2.getItemMeta().getPersistentDataContainer()
                                    .has(quantityKey, PersistentDataType.INTEGER)) {
                                quantityKeyValue = item2.getItemMeta().getPersistentDataContainer()
                                        .get(quantityKey, PersistentDataType.INTEGER);
                            }
                        }
                        // Example: a configured stack of 8 with the counter at 2 asks for 16
                        // items.
                        sellQuantity *= quantityKeyValue;
                        int itemQuantity = 0;
                        // Counts only stacks in storage slots that are isSimilar to the configured
                        // item, which means the same type and meta with the amount ignored.
                        for (ItemStack item2 : player.getInventory().getStorageContents()) {
                            if (item2 != null && item2.isSimilar(itemSell)) {
                                itemQuantity += item2.getAmount();
                            }
                        }
                        Logger.log(LogLevel.DEBUG, "Sell quantity: " + sellQuantity);
                        Logger.log(LogLevel.DEBUG, "Item quantity: " + itemQuantity);
                        Logger.log(LogLevel.DEBUG, "Item max stack size: " + itemSell.getMaxStackSize());
                        Logger.log(LogLevel.DEBUG, "itemSell quantity: " + itemSell.getAmount());
                        // maxStackSize sets how many items the full-stack removal loops below take
                        // per call.
                        int maxStackSize = itemSell.getMaxStackSize();

                        // Full sale: the player holds at least the requested amount, so exactly
                        // sellQuantity items are removed.
                        if (itemQuantity >= sellQuantity && itemQuantity > 0) {
                            // Example: selling 100 with a max stack of 64 runs one full-stack
                            // removal, then takes the remaining 36 slot by slot.
                            int stacks = sellQuantity / maxStackSize;
                            int leftover = sellQuantity % maxStackSize;
                            // each iteration removes one full stack
                            ItemStack fullStack = itemSell.clone();
                            fullStack.setAmount(maxStackSize);

                            if (leftover == 0) {
                                for (int i = 0; i < stacks; i++) {
                                    // removeItem takes the given amount from matching stacks
                                    // wherever they sit, so one call can empty several partial
                                    // slots.
                                    player.getInventory().removeItem(fullStack);
                                }
                            } else {
                                for (int i = 0; i < stacks; i++) {
                                    player.getInventory().removeItem(fullStack);
                                }

                                // Walks the slots until leftover reaches zero. A slot holding no
                                // more than leftover is removed whole; a larger slot is lowered by
                                // leftover.
                                for (ItemStack item2 : player.getInventory().getContents()) {
                                    if (item2 != null && item2.isSimilar(itemSell) && leftover > 0) {
                                        if (item2.getAmount() <= leftover) {
                                            leftover -= item2.getAmount();
                                            player.getInventory().removeItem(item2);
                                        } else {
                                            item2.setAmount(item2.getAmount() - leftover);
                                            leftover = 0;
                                        }
                                    }
                                }
                            }
                            // The payout is the sell price times the counter, not times the item
                            // count. Example: sellprice 10 with the counter at 2 pays 20 for 16
                            // items.
                            Main.getEconomy().depositPlayer(player, sellprice * quantityKeyValue);
                            player.sendMessage(Parser.parseKyoriSpigot(Objects
                                    .requireNonNull(messagesFile.getString("sell-message"))
                                    .replace("%quantity%", String.valueOf(sellQuantity))
                                    .replace("%price%", String.valueOf(sellprice * quantityKeyValue))));
                        } else if (itemQuantity > 0 && itemSell.getAmount() == 1) {
                            // This is the same removal as the full sale, but sized by the amount
                            // actually held rather than the amount requested.
                            int stacks = itemQuantity / maxStackSize;
                            int leftover = itemQuantity % maxStackSize;
                            // each iteration removes one full stack
                            ItemStack fullStack = itemSell.clone();
                            fullStack.setAmount(maxStackSize);

                            if (leftover == 0) {
                                for (int i = 0; i < stacks; i++) {
                                    player.getInventory().removeItem(fullStack);
                                }
                            } else {
                                for (int i = 0; i < stacks; i++) {
                                    player.getInventory().removeItem(fullStack);
                                }

                                for (ItemStack item2 : player.getInventory().getContents()) {
                                    if (item2 != null && item2.isSimilar(itemSell) && leftover > 0) {
                                        if (item2.getAmount() <= leftover) {
                                            leftover -= item2.getAmount();
                                            player.getInventory().removeItem(item2);
                                        } else {
                                            item2.setAmount(item2.getAmount() - leftover);
                                            leftover = 0;
                                        }
                                    }
                                }
                            }
                            // only the items actually held are sold
                            Main.getEconomy().depositPlayer(player, sellprice * itemQuantity);
                            player.sendMessage(Parser.parseKyoriSpigot(Objects
                                    .requireNonNull(messagesFile.getString("sell-message"))
                                    .replace("%quantity%", String.valueOf(itemQuantity))
                                    .replace("%price%", String.valueOf(sellprice * itemQuantity))));
                        } else {
                            player.sendMessage(Parser.parseKyoriSpigot(
                                    messagesFile.getString("not-enough-items-message")));
                        }



                    }
                    // Both the buy and the sell outcome end here or earlier with the click
                    // cancelled.
                    event.setCancelled(true);
                    return;
                }
                // Clicking the counter pane only reports its current value and changes nothing.
                if (pdc.has(quantityKey, PersistentDataType.INTEGER)) {
                    player.sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-info-message")).
                            replace("%quantity%", String.valueOf(item.getItemMeta().getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER)))));
                    event.setCancelled(true);
                    return;
                }


                // Adds the plus pane's tag value, 1 or 4, to the counter pane's stored value and
                // renames the counter to show it. Only the first counter pane found is updated,
                // and no upper limit is applied.
                if (pdc.has(quantityPlusKey, PersistentDataType.INTEGER)) {
                    for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                        if (item2 != null && item2.getItemMeta().getPersistentDataContainer()
                                .has(quantityKey, PersistentDataType.INTEGER)) {
                            ItemMeta itemMeta2 = item2.getItemMeta();
                            // Example: the counter at 3 plus the +4 pane gives 7.
                            Integer sum = (itemMeta2.getPersistentDataContainer()
                                    .get(quantityKey, PersistentDataType.INTEGER) + pdc.get(quantityPlusKey, PersistentDataType.INTEGER));
                            itemMeta2.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER,
                                                sum);
                            itemMeta2.setDisplayName(
                                    Parser.parseKyoriSpigot(messagesFile.getString("quantity-info-name").
                                            replace("%quantity%", ""+sum)));
                            // getItemMeta returns a copy, so the tag and name changes take effect
                            // only once the meta is written back here.
                            item2.setItemMeta(itemMeta2);
                            player.sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-plus-message")).
                                    replace("%quantity%", ""+sum)));
                            event.setCancelled(true);
                            return;
                        }
                    }
                } else if (pdc.has(quantityMinusKey, PersistentDataType.INTEGER)) {
                    // Subtracts the minus pane's value from the counter and clamps the result to
                    // at least 1. When the result drops below 1, the error message is sent and the
                    // clamped value is still stored.
                    for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                        if (item2 != null && item2.getItemMeta().getPersistentDataContainer()
                                .has(quantityKey, PersistentDataType.INTEGER)) {
                            ItemMeta itemMeta2 = item2.getItemMeta();
                            int sum = itemMeta2.getPersistentDataContainer()
                                    .get(quantityKey, PersistentDataType.INTEGER) -
                                    item.getItemMeta().getPersistentDataContainer().
                                            get(quantityMinusKey, PersistentDataType.INTEGER);
                            // Example: the counter at 3 minus the −4 pane gives −1; the error
                            // message is sent and the counter becomes 1.
                            if (sum < 1) {
                                player.sendMessage(Parser.parseKyoriSpigot(
                                        messagesFile.getString("quantity-minus-message-error")));
                                sum = 1;
                            }
                            itemMeta2.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER,
                                    sum);
                            itemMeta2.setDisplayName(
                                    Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-info-name")).
                                            replace("%quantity%", ""+sum)));
                            item2.setItemMeta(itemMeta2);
                            player.sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-minus-message"))
                                    .replace("%quantity%", ""+sum)));
                            event.setCancelled(true);
                            return;
                        }
                    }
                }


            }
            // Covers every remaining click while this menu is open, including empty slots, the
            // player's own inventory and the display item.
            event.setCancelled(true);
        }
    }

    /**
     * Builds a 54-slot menu whose title must equal the one onClickBuySellGUI compares against.
     * Layout: sell pane 20, clicked item 22, buy pane 24, −4 at 47, −1 at 48, counter 49, +1 at
     * 50, +4 at 51.
     */
    public void openBuySellGUI(Player player, String selectedItemPath, Integer buyPrice, Integer sellPrice,
                               String shopFileName, ItemStack selectedItem) {
        Inventory buySellGUI = Bukkit.createInventory(null, 54,
                Parser.parseKyoriSpigot(messagesFile.getString("buy-sell-gui-title")));
        ItemStack buyItem = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta buyItemMeta = buyItem.getItemMeta();
        buyItemMeta.setDisplayName(Parser.parseKyoriSpigot(messagesFile.getString("buy-item-name")));
        NamespacedKey buyPriceKey = new NamespacedKey(plugin, "buyprice");
        NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
        NamespacedKey selectedItemKey = new NamespacedKey(plugin, "selecteditem");
        // The buy pane carries the buy price plus the item path and shop file name, which the buy
        // path needs for its config lookup.
        buyItemMeta.getPersistentDataContainer().set(buyPriceKey, PersistentDataType.INTEGER, buyPrice);
        buyItemMeta.getPersistentDataContainer().set(selectedItemKey, PersistentDataType.STRING, selectedItemPath);
        buyItemMeta.getPersistentDataContainer().set(currentShopFileName, PersistentDataType.STRING, shopFileName);
        buyItem.setItemMeta(buyItemMeta);
        buySellGUI.setItem(24, buyItem);
        // Shows the stack that was clicked in the shop menu, with whatever tags it already
        // carries.
        buySellGUI.setItem(22, selectedItem);
        ItemStack sellItem = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta sellItemMeta = sellItem.getItemMeta();
        sellItemMeta.setDisplayName(Parser.parseKyoriSpigot(messagesFile.getString("sell-item-name")));
        NamespacedKey sellPriceKey = new NamespacedKey(plugin, "sellprice");
        // The sell pane gets the same path and file tags as the buy pane, but only the sell price,
        // which sends clicks on it down the sell path.
        sellItemMeta.getPersistentDataContainer().set(currentShopFileName, PersistentDataType.STRING, shopFileName);
        sellItemMeta.getPersistentDataContainer().set(sellPriceKey, PersistentDataType.INTEGER, sellPrice);
        sellItemMeta.getPersistentDataContainer().set(selectedItemKey, PersistentDataType.STRING, selectedItemPath);
        sellItem.setItemMeta(sellItemMeta);
        buySellGUI.setItem(20, sellItem);
        NamespacedKey quantityKey = new NamespacedKey(plugin, "quantity");
        ItemStack quantityInfo = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
        ItemMeta quantityInfoMeta = quantityInfo.getItemMeta();
        // The counter starts at 1 every time the menu opens, so the quantity is never kept between
        // openings.
        quantityInfoMeta.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER, 1);
        quantityInfoMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-info-name")).
                replace("%quantity%", "1")));
        quantityInfo.setItemMeta(quantityInfoMeta);
        buySellGUI.setItem(49, quantityInfo);
        NamespacedKey quantityPlusKey = new NamespacedKey(plugin, "quantityplus");
        ItemStack quantityPlus1 = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta quantityPlusMeta = quantityPlus1.getItemMeta();
        quantityPlusMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-plus-name")).
                replace("%quantity%", "1")));
        // The tag value is the step the handler adds. The display name's %quantity% is filled with
        // the same number.
        quantityPlusMeta.getPersistentDataContainer().set(quantityPlusKey, PersistentDataType.INTEGER, 1);
        quantityPlus1.setItemMeta(quantityPlusMeta);
        buySellGUI.setItem(50, quantityPlus1);
        NamespacedKey quantityMinusKey = new NamespacedKey(plugin, "quantityminus");
        ItemStack quantityMinus1 = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta quantityMinusMeta = quantityMinus1.getItemMeta();
        quantityMinusMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-minus-name")).
                replace("%quantity%", "1")));
        quantityMinusMeta.getPersistentDataContainer().set(quantityMinusKey, PersistentDataType.INTEGER, 1);
        quantityMinus1.setItemMeta(quantityMinusMeta);
        buySellGUI.setItem(48, quantityMinus1);

        ItemStack quantityPlus4 = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        // Starts from a copy of the +1 pane's meta, then overwrites both the name and the step tag
        // with 4.
        ItemMeta quantityPlusMeta4 = quantityPlus1.getItemMeta();
        quantityPlusMeta4.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-plus-name")).
                replace("%quantity%", "4")));
        quantityPlusMeta4.getPersistentDataContainer().set(quantityPlusKey, PersistentDataType.INTEGER, 4);
        quantityPlus4.setItemMeta(quantityPlusMeta4);
        buySellGUI.setItem(51, quantityPlus4);

        ItemStack quantityMinus4 = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta quantityMinusMeta4 = quantityMinus4.getItemMeta();
        quantityMinusMeta4.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quantity-minus-name")).
                replace("%quantity%", "4")));
        // The −4 pane uses the same minus key as −1; only its stored step differs.
        quantityMinusMeta4.getPersistentDataContainer().set(quantityMinusKey, PersistentDataType.INTEGER, 4);
        quantityMinus4.setItemMeta(quantityMinusMeta4);
        buySellGUI.setItem(47, quantityMinus4);

        // Opening this menu replaces the shop view, so the shop page is gone until it is reopened.
        player.openInventory(buySellGUI);
    }
}
