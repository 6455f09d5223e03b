/*
 * Handles clicks in two kinds of chest menu, each recognised only by its view title: shop menus
 * whose title matches a shop's configured gui-title, and the buy/sell menu that openBuySellGUI
 * builds. In a shop menu, page buttons reopen the shop at the page number stored on the button,
 * and priced items open the buy/sell menu for that item. In the buy/sell menu, plus and minus
 * panes change a quantity value held on the pane at slot 49. The buy and sell panes multiply the
 * configured stack amount by that value, then charge or pay the player and move the items. No
 * state is kept between clicks except persistent data tags on the menu items, so the keys written
 * in openBuySellGUI must match the keys the handlers read.
 */
package nortaza.anotherlevelshop.paper.events;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.paper.NortaZaShopCmd;
import nortaza.anotherlevelshop.utility.LogLevel;
import nortaza.anotherlevelshop.utility.Logger;
import nortaza.anotherlevelshop.utility.Parser;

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
import org.bukkit.persistence.PersistentDataType;

/**
 * Both handlers receive every inventory click and filter on the view title, so a menu whose title
 * matches neither is left untouched.
 */
public class ShopGUIEvents implements Listener {

    /**
     * Namespace for every NamespacedKey below; keys built with the same plugin and string in
     * different methods are equal, which is how tags written in openBuySellGUI are found again by
     * the handlers.
     */
    Main plugin = Main.getInstance();

    /**
     * Walks the shop list and handles the click with the first shop whose parsed gui-title equals
     * the view's title component, then returns. If two shops share a title, only the earlier one
     * in the list is ever used.
     */
    @EventHandler
    public void onClickShopGUI(InventoryClickEvent event) {
        for (String shop : NortaZaShopCmd.getShopList()) {
            if (event.getView().title().equals(Parser.parseKyori(NortaZaShopCmd.getConfigForShop(shop).getString("gui-title")))) {
                // Clicking an empty slot or outside the window can give a null current item;
                // returning here, after cancelling, keeps the meta reads below from running on
                // null.
                if (event.getCurrentItem() == null) {
                    event.setCancelled(true);
                    return;
                }
                ItemStack item = event.getCurrentItem();
                // Keys are rebuilt on each click; they match those set by openBuySellGUI and by
                // the shop menu builder because the namespace and key strings are the same.
                NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
                NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");
                NamespacedKey itemPath = new NamespacedKey(plugin, "itempath");
                NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
                NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");

                // A page button carries the target page under next-page or previous-page, and the
                // shop file name under shopfilename; the shop is reopened at that page for the
                // clicking player. The two checks are separate ifs, not else-if, so an item tagged
                // with both would open the shop twice.
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(nextPageKey)) {
                    NortaZaShopCmd.openSelectedShop(event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING), (Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(nextPageKey, PersistentDataType.INTEGER));
                }

                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(previousPageKey)) {
                    NortaZaShopCmd.openSelectedShop(event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING), (Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(previousPageKey, PersistentDataType.INTEGER));
                }

                // Only items tagged with both prices as INTEGER open the buy/sell menu; borders,
                // page buttons and other decoration fall through to the cancel below.
                if (item.getItemMeta().getPersistentDataContainer().has(BuyPricekey, PersistentDataType.INTEGER) && item.getItemMeta().getPersistentDataContainer().has(SellPricekey, PersistentDataType.INTEGER)) {
                    Integer buyprice = item.getItemMeta().getPersistentDataContainer().get(BuyPricekey, PersistentDataType.INTEGER);
                    Integer sellprice = item.getItemMeta().getPersistentDataContainer().get(SellPricekey, PersistentDataType.INTEGER);

                    // The loop's shop name is passed as the file name that openBuySellGUI stores
                    // on its buy and sell panes, and the clicked item itself is shown at slot 22
                    // of the new menu.
                    openBuySellGUI(((Player) event.getView().getPlayer()), item.getItemMeta().getPersistentDataContainer().get(itemPath, PersistentDataType.STRING), buyprice, sellprice, shop, event.getCurrentItem());
                }
                // Every click in a matched shop menu is cancelled, including the priced items, so
                // nothing can be taken out of the shop view.
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Dispatches on which tag the clicked item carries: a price plus selecteditem means the buy or
     * sell pane, quantity means the info pane, and quantityplus or quantityminus means a step
     * pane. Any click that matches none of these is cancelled at the end.
     */
    @EventHandler
    public void onClickBuySellGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("buy-sell-gui-title")))) {
            if (event.getCurrentItem() != null) {
                ItemStack item = event.getCurrentItem();
                NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
                NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");
                NamespacedKey selectedItemKey = new NamespacedKey(plugin, "selecteditem");
                NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
                NamespacedKey quantityKey = new NamespacedKey(plugin, "quantity");
                NamespacedKey quantityPlusKey = new NamespacedKey(plugin, "quantityplus");
                NamespacedKey quantityMinusKey = new NamespacedKey(plugin, "quantityminus");

                // The buy pane carries only buyprice and the sell pane only sellprice, so exactly
                // one of the two values read below is non-null. That null check, not the pane
                // colour, picks the buy or sell path.
                if ((item.getItemMeta().getPersistentDataContainer().has(BuyPricekey, PersistentDataType.INTEGER) || item.getItemMeta().getPersistentDataContainer().has(SellPricekey, PersistentDataType.INTEGER))
                        && item.getItemMeta().getPersistentDataContainer().has(selectedItemKey, PersistentDataType.STRING)) {
                    Integer buyprice = item.getItemMeta().getPersistentDataContainer().get(BuyPricekey, PersistentDataType.INTEGER);
                    Integer sellprice = item.getItemMeta().getPersistentDataContainer().get(SellPricekey, PersistentDataType.INTEGER);

                    // With enable-debug on, the raw tag values are sent to the clicking player
                    // instead of to a log.
                    if (plugin.getConfig().getBoolean("enable-debug")) {
                        event.getView().getPlayer().sendMessage(Parser.parseKyori(" <green>Debug enabled shop gui events"));
                        event.getView().getPlayer().sendMessage(" Buy Price: " + buyprice);
                        event.getView().getPlayer().sendMessage(" Sell Price: " + sellprice);
                        event.getView().getPlayer().sendMessage(" Selected Item Path: " + item.getItemMeta().getPersistentDataContainer().get(selectedItemKey, PersistentDataType.STRING));
                        event.getView().getPlayer().sendMessage(" Current Shop file name: " + item.getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING));
                    }

                    // Buy path. The first check below only needs the player to afford one unit
                    // price; the total for the chosen quantity is checked again further down.
                    if (buyprice != null) {
                        if (Main.getEconomy().has((Player) event.getView().getPlayer(), buyprice)) {
                            // Only fully empty storage slots are counted. Partial stacks of the
                            // same item are ignored, so the space check can refuse a purchase that
                            // would in fact fit by merging.
                            int emptySlots = 0;
                            for (ItemStack itemStack : event.getView().getPlayer().getInventory().getStorageContents()) {
                                if (itemStack == null) {
                                    emptySlots++;
                                }
                            }

                            // The item to hand out is read from the shop's config at
                            // "<selecteditem>.itemstack". If the entry is missing, the click is
                            // cancelled with no message.
                            ItemStack itemBuyed = NortaZaShopCmd.getConfigForShop(item.getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING)).getItemStack(item.getItemMeta().getPersistentDataContainer().get(selectedItemKey, PersistentDataType.STRING) + ".itemstack");
                            if (itemBuyed == null) {
                                event.setCancelled(true);
                                return;
                            }

                            // Quantity is the configured stack amount times the value on the
                            // quantity pane. For example, a configured amount of 16 with the pane
                            // at 3 gives 48.
                            int quantity = itemBuyed.getAmount();

                            // Scans the whole top inventory for a quantity tag; in the menu built
                            // by openBuySellGUI, only the pane at slot 49 carries one.
                            for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                                if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                                    quantity = multiplyQuantity(quantity, item2.getItemMeta().getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER));
                                }
                            }

                            // The product is done in long, so a large price times a large
                            // quantity, such as 1,000,000 × 5,000 = 5,000,000,000, does not wrap
                            // around in int arithmetic.
                            long totalBuyPrice = (long) buyprice * quantity;

                            // The player must be able to pay for the whole selected quantity
                            if (!Main.getEconomy().has((Player) event.getView().getPlayer(), totalBuyPrice)) {
                                event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("not-enough-money-message")));
                                event.setCancelled(true);
                                return;
                            }


                            int maxStackSize = itemBuyed.getMaxStackSize();

                            // Items that cannot stack are added one clone per unit, so the
                            // required slot count equals the quantity. Money is withdrawn only
                            // after the space check passes, so a refusal costs nothing.
                            if (maxStackSize == 1) {
                                int requiredSlots = (int) Math.ceil((double) quantity / itemBuyed.getMaxStackSize());
                                if (emptySlots >= requiredSlots) {
                                    Main.getEconomy().withdrawPlayer((Player) event.getView().getPlayer(), totalBuyPrice);
                                    // The buy-message template has %quantity% and %price% replaced
                                    // with the computed quantity and the long total.
                                    event.getView().getPlayer().sendMessage(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("buy-message")).replace("%quantity%", String.valueOf(quantity)).replace("%price%", String.valueOf(totalBuyPrice))));
                                    for (int i = 0; i < quantity; i++) {
                                        event.getView().getPlayer().getInventory().addItem(itemBuyed.clone());
                                    }
                                } else {
                                    event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("not-enough-space-message")));
                                }
                            } else {
                                // Splits the quantity into full stacks and a remainder. For
                                // example, 150 units with a maximum of 64 gives 2 stacks and 22
                                // leftover, and needs ceil(150/64) = 3 empty slots.
                                int stacks = quantity / maxStackSize;
                                int leftover = quantity % maxStackSize;

                                int requiredSlots = (int) Math.ceil((double) quantity / itemBuyed.getMaxStackSize());
                                if (emptySlots >= requiredSlots) {
                                    Main.getEconomy().withdrawPlayer((Player) event.getView().getPlayer(), totalBuyPrice);
                                    event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("buy-message").replace("%quantity%", String.valueOf(quantity)).replace("%price%", String.valueOf(totalBuyPrice))));


                                    // Full stacks are added first, then one partial stack if there
                                    // is a remainder; addItem may merge these into existing
                                    // matching stacks.
                                    for (int i = 0; i < stacks; i++) {
                                        ItemStack stack = itemBuyed.clone();
                                        stack.setAmount(maxStackSize);
                                        event.getView().getPlayer().getInventory().addItem(stack);
                                    }

                                    if (leftover > 0) {
                                        ItemStack stack = itemBuyed.clone();
                                        stack.setAmount(leftover);
                                        event.getView().getPlayer().getInventory().addItem(stack);
                                    }
                                } else {
                                    event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("not-enough-space-message")));
                                }
                            }
                            // Cancelled whatever the outcome, so the panes themselves never move.
                            event.setCancelled(true);
                        } else {
                            event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("not-enough-money-message")));
                            event.setCancelled(true);
                        }
                    } else if (sellprice != null) {

                        ItemStack itemSell = NortaZaShopCmd.getConfigForShop(item.getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING)).getItemStack(item.getItemMeta().getPersistentDataContainer().get(selectedItemKey, PersistentDataType.STRING) + ".itemstack");
                        if (itemSell == null) {
                            event.setCancelled(true);
                            return;
                        }

                        // The sell quantity is derived the same way as the buy quantity:
                        // configured amount times the quantity pane value, clamped by
                        // multiplyQuantity.
                        int sellQuantity = itemSell.getAmount();

                        for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                            if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                                sellQuantity = multiplyQuantity(sellQuantity, item2.getItemMeta().getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER));
                            }
                        }

                        // Counts the units the player holds in storage slots. isSimilar compares
                        // items while ignoring the amount, so stacks of any size of the configured
                        // item are counted.
                        int itemQuantity = 0;
                        for (ItemStack item2 : event.getView().getPlayer().getInventory().getStorageContents()) {
                            if (item2 != null && item2.isSimilar(itemSell)) {
                                itemQuantity += item2.getAmount();
                            }
                        }

                        Logger.log(LogLevel.DEBUG, "Sell quantity: " + sellQuantity);
                        Logger.log(LogLevel.DEBUG, "Item quantity: " + itemQuantity);
                        Logger.log(LogLevel.DEBUG, "Item max stack size: " + itemSell.getMaxStackSize());
                        Logger.log(LogLevel.DEBUG, "itemSell quantity: " + itemSell.getAmount());

                        int maxStackSize = itemSell.getMaxStackSize();

                        // There are three outcomes. If the player holds at least the selected
                        // quantity, exactly that is sold. If they hold fewer but some, and the
                        // configured amount is 1, everything held is sold. Otherwise only the
                        // not-enough-items message is sent.
                        if (itemQuantity >= sellQuantity && itemQuantity > 0) {

                            // Removes sellQuantity units as full-stack removeItem calls, then a
                            // manual pass for the remainder. For example, 100 units with a maximum
                            // of 64 removes 64 by removeItem and then 36 through the loop below.
                            int stacks = sellQuantity / maxStackSize;
                            int leftover = sellQuantity % maxStackSize;

                            if (leftover == 0) {
                                for (int i = 0; i < stacks; i++) {
                                    ItemStack stack = itemSell.clone();
                                    stack.setAmount(maxStackSize);
                                    event.getView().getPlayer().getInventory().removeItem(stack);
                                }
                            } else {
                                for (int i = 0; i < stacks; i++) {
                                    ItemStack stack = itemSell.clone();
                                    stack.setAmount(maxStackSize);
                                    event.getView().getPlayer().getInventory().removeItem(stack);

                                }

                                // Walks every inventory slot, not just storage, taking whole
                                // matching stacks while they fit in the remainder. The first
                                // larger stack is trimmed in place by setAmount, and the remainder
                                // then drops to 0.
                                for (ItemStack item2 : event.getView().getPlayer().getInventory().getContents()) {
                                    if (item2 != null && item2.isSimilar(itemSell)) {
                                        if (leftover > 0) {
                                            if (item2.getAmount() <= leftover) {
                                                leftover -= item2.getAmount();
                                                event.getView().getPlayer().getInventory().removeItem(item2);

                                            } else {
                                                item2.setAmount(item2.getAmount() - leftover);
                                                leftover = 0;
                                            }
                                        }
                                    }
                                }
                            }

                            // The payout uses long multiplication and is deposited only after the
                            // items have been removed.
                            long totalSellPrice = (long) sellprice * sellQuantity;
                            Main.getEconomy().depositPlayer((Player) event.getView().getPlayer(), totalSellPrice);
                            event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("sell-message").replace("%quantity%", String.valueOf(sellQuantity)).replace("%price%", String.valueOf(totalSellPrice))));

                        } else if (itemQuantity > 0 && itemSell.getAmount() == 1) {
                            // Not enough for the selected quantity: sell everything the player has
                            int stacks = itemQuantity / maxStackSize;
                            // Sells all held units, split as before. For example, 70 held with a
                            // maximum of 64 gives 1 full stack and 6 leftover. This branch is
                            // reachable only when the configured amount is 1.
                            int leftover = itemQuantity % maxStackSize;

                            if (leftover == 0) {
                                for (int i = 0; i < stacks; i++) {
                                    ItemStack stack = itemSell.clone();
                                    stack.setAmount(maxStackSize);
                                    event.getView().getPlayer().getInventory().removeItem(stack);
                                }
                            } else {
                                for (int i = 0; i < stacks; i++) {
                                    ItemStack stack = itemSell.clone();
                                    stack.setAmount(maxStackSize);
                                    event.getView().getPlayer().getInventory().removeItem(stack);

                                }

                                for (ItemStack item2 : event.getView().getPlayer().getInventory().getContents()) {
                                    if (item2 != null && item2.isSimilar(itemSell)) {
                                        if (leftover > 0) {
                                            if (item2.getAmount() <= leftover) {
                                                leftover -= item2.getAmount();
                                                event.getView().getPlayer().getInventory().removeItem(item2);

                                            } else {
                                                item2.setAmount(item2.getAmount() - leftover);
                                                leftover = 0;
                                            }
                                        }
                                    }
                                }
                            }

                            // The price here is unit price times the count actually held, not
                            // times the selected quantity, and the message reports that held
                            // count.
                            long totalSellPrice = (long) sellprice * itemQuantity;
                            Main.getEconomy().depositPlayer((Player) event.getView().getPlayer(), totalSellPrice);
                            event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("sell-message").replace("%quantity%", String.valueOf(itemQuantity)).replace("%price%", String.valueOf(totalSellPrice))));
                        } else {
                            // Reached when the player holds none of the item, or holds too few of
                            // an item whose configured amount is above 1.
                            event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("not-enough-items-message")));
                        }
                    }
                    // Cancels every click on a buy or sell pane, whether or not the trade
                    // happened.
                    event.setCancelled(true);
                    return;
                } else if (item.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                    // Clicking the info pane only reports its current value; nothing is changed.
                    event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("quantity-info-message").replace("%quantity%", String.valueOf(item.getItemMeta().getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER)))));
                    event.setCancelled(true);
                    return;
                } else if (item.getItemMeta().getPersistentDataContainer().has(quantityPlusKey)) {
                    // Adds the clicked pane's step (1 or 4, as set in openBuySellGUI) to the info
                    // pane's tag, and rewrites its display name from quantity-info-name. For
                    // example, 1 + 4 = 5. There is no upper bound. If no info pane is found, the
                    // loop ends and the click is cancelled at the bottom.
                    for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                        if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                            ItemMeta itemMeta = item2.getItemMeta();
                            int sum = itemMeta.getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER) + item.getItemMeta().getPersistentDataContainer().get(quantityPlusKey, PersistentDataType.INTEGER);
                            itemMeta.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER, sum);
                            itemMeta.displayName(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("quantity-info-name").replace("%quantity%", "" + sum)));
                            item2.setItemMeta(itemMeta);
                            event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("quantity-plus-message").replace("%quantity%", "" + sum)));
                            event.setCancelled(true);
                            return;
                        }
                    }
                } else if (item.getItemMeta().getPersistentDataContainer().has(quantityMinusKey)) {
                    // Subtracts the step and clamps the result at 1. For example, 3 − 4 = −1
                    // becomes 1: the error message is sent first, then the usual minus message
                    // showing 1.
                    for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                        if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                            ItemMeta itemMeta = item2.getItemMeta();
                            int sum = itemMeta.getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER) - item.getItemMeta().getPersistentDataContainer().get(quantityMinusKey, PersistentDataType.INTEGER);
                            if (sum < 1) {
                                event.getView().getPlayer().sendMessage(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("quantity-minus-message-error")));
                                sum = 1;
                            }
                            itemMeta.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER, sum);
                            // The meta is a copy, so the tag and name only take effect when it is
                            // written back with setItemMeta on the next line.
                            itemMeta.displayName(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("quantity-info-name")).replace("%quantity%", "" + sum)));
                            item2.setItemMeta(itemMeta);
                            event.getView().getPlayer().sendMessage(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("quantity-minus-message")).replace("%quantity%", "" + sum)));
                            event.setCancelled(true);
                            return;
                        }
                    }
                }
            }
            // Catches every remaining click in the buy/sell menu, including null items and plus or
            // minus clicks with no info pane found.
            event.setCancelled(true);
        }
    }

    /**
     * Multiplies in long and clamps the result into int range. For example, 100,000 × 50,000 =
     * 5,000,000,000, which becomes Integer.MAX_VALUE instead of wrapping to a negative number.
     */
    private static int multiplyQuantity(int quantity, int factor) {
        long product = (long) quantity * factor;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, product));
    }

    /**
     * Builds a 54-slot menu laid out as follows: sell pane at 20, the chosen item at 22, buy pane
     * at 24, and the quantity row at 47 (−4), 48 (−1), 49 (the value, starting at 1), 50 (+1) and
     * 51 (+4). The title is read from the same buy-sell-gui-title message that onClickBuySellGUI
     * compares against, so the two must stay in step.
     */
    public void openBuySellGUI(Player player, String selectedItemPath, Integer buyPrice, Integer sellPrice, String shopFileName, ItemStack selectedItem) {
        Inventory buySellGUI = Bukkit.createInventory(null, 54, Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("buy-sell-gui-title")));
        ItemStack buyItem = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta buyItemMeta = buyItem.getItemMeta();
        buyItemMeta.displayName(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("buy-item-name")));


        NamespacedKey buyPriceKey = new NamespacedKey(plugin, "buyprice");
        NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
        NamespacedKey selectedItemKey = new NamespacedKey(plugin, "selecteditem");

        // The buy pane gets exactly the three tags the buy path reads: price, item path and shop
        // file name.
        buyItemMeta.getPersistentDataContainer().set(buyPriceKey, PersistentDataType.INTEGER, buyPrice);
        buyItemMeta.getPersistentDataContainer().set(selectedItemKey, PersistentDataType.STRING, selectedItemPath);
        buyItemMeta.getPersistentDataContainer().set(currentShopFileName, PersistentDataType.STRING, shopFileName);
        buyItem.setItemMeta(buyItemMeta);
        buySellGUI.setItem(24, buyItem);

        // The clicked shop item is placed as it is; it carries buyprice and sellprice but no
        // selecteditem, so clicking it matches no branch and is simply cancelled.
        buySellGUI.setItem(22, selectedItem);

        ItemStack sellItem = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta sellItemMeta = sellItem.getItemMeta();
        sellItemMeta.displayName(Parser.parseKyori(NortaZaShopCmd.messagesFile.getString("sell-item-name")));
        NamespacedKey sellPriceKey = new NamespacedKey(plugin, "sellprice");
        sellItemMeta.getPersistentDataContainer().set(currentShopFileName, PersistentDataType.STRING, shopFileName);
        // The sell pane carries only sellprice, which leaves buyprice null in the handler and
        // routes the click to the sell path.
        sellItemMeta.getPersistentDataContainer().set(sellPriceKey, PersistentDataType.INTEGER, sellPrice);
        sellItemMeta.getPersistentDataContainer().set(selectedItemKey, PersistentDataType.STRING, selectedItemPath);
        sellItem.setItemMeta(sellItemMeta);
        buySellGUI.setItem(20, sellItem);

        NamespacedKey quantityKey = new NamespacedKey(plugin, "quantity");
        ItemStack quantityInfo = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
        ItemMeta quantityInfoMeta = quantityInfo.getItemMeta();
        // The starting value is 1, so an untouched menu trades exactly the configured stack
        // amount.
        quantityInfoMeta.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER, 1);
        quantityInfoMeta.displayName(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("quantity-info-name")).replace("%quantity%", "1")));
        quantityInfo.setItemMeta(quantityInfoMeta);
        buySellGUI.setItem(49, quantityInfo);

        NamespacedKey quantityPlusKey = new NamespacedKey(plugin, "quantityplus");
        ItemStack quantityPlus1 = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta quantityPlusMeta = quantityPlus1.getItemMeta();
        quantityPlusMeta.displayName(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("quantity-plus-name")).replace("%quantity%", "1")));
        // The step size is stored as the tag value; the handler adds whatever number is found
        // here.
        quantityPlusMeta.getPersistentDataContainer().set(quantityPlusKey, PersistentDataType.INTEGER, 1);
        quantityPlus1.setItemMeta(quantityPlusMeta);
        buySellGUI.setItem(50, quantityPlus1);

        NamespacedKey quantityMinusKey = new NamespacedKey(plugin, "quantityminus");
        ItemStack quantityMinus1 = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta quantityMinusMeta = quantityMinus1.getItemMeta();
        quantityMinusMeta.displayName(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("quantity-minus-name")).replace("%quantity%", "1")));
        quantityMinusMeta.getPersistentDataContainer().set(quantityMinusKey, PersistentDataType.INTEGER, 1);
        quantityMinus1.setItemMeta(quantityMinusMeta);
        buySellGUI.setItem(48, quantityMinus1);

        ItemStack quantityPlus4 = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        // getItemMeta returns a fresh copy already tagged 1 from the +1 pane; the set below
        // overwrites the tag with 4 and the name is replaced, so the two panes stay independent.
        ItemMeta quantityPlusMeta4 = quantityPlus1.getItemMeta();
        quantityPlusMeta4.displayName(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("quantity-plus-name")).replace("%quantity%", "4")));
        quantityPlusMeta4.getPersistentDataContainer().set(quantityPlusKey, PersistentDataType.INTEGER, 4);
        quantityPlus4.setItemMeta(quantityPlusMeta4);
        buySellGUI.setItem(51, quantityPlus4);

        ItemStack quantityMinus4 = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta quantityMinusMeta4 = quantityMinus4.getItemMeta();
        quantityMinusMeta4.displayName(Parser.parseKyori(Objects.requireNonNull(NortaZaShopCmd.messagesFile.getString("quantity-minus-name")).replace("%quantity%", "4")));
        // Stores a step of 4, which the minus handler subtracts before clamping the result at 1.
        quantityMinusMeta4.getPersistentDataContainer().set(quantityMinusKey, PersistentDataType.INTEGER, 4);
        quantityMinus4.setItemMeta(quantityMinusMeta4);
        buySellGUI.setItem(47, quantityMinus4);

        // Opening this inventory replaces the shop menu view, and later clicks are routed by its
        // title to onClickBuySellGUI.
        player.openInventory(buySellGUI);
    }
}
