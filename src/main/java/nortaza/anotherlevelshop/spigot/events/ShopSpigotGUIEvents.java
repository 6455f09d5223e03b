/*
 * Drives the shop's chest menus through two inventory click handlers and one menu builder. A click
 * in a shop menu is matched by comparing the view title to each shop's configured gui-title. It
 * either turns pages or, for items tagged with both a buy and a sell price, opens the buy-sell
 * menu built by openBuySellGUI. That menu passes data back to its click handler only through
 * persistent-data tags on its panes: the buy and sell panes carry a price, the shop file name and
 * the item path, and a counter pane holds a quantity that the plus and minus panes change. A buy
 * or sell then reloads the configured item stack, scales it by that counter, and moves money
 * through the economy returned by Main.getEconomy().
 */
package nortaza.anotherlevelshop.spigot.events;

import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.spigot.NortaZaShopSpigotCmd;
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
 * Both handlers act only when the open view's title equals a title parsed from configuration, so
 * clicks in other inventories pass through without being touched or cancelled.
 */
public class ShopSpigotGUIEvents implements Listener {
    /**
     * Plugin instance used as the namespace for every NamespacedKey in this class; a tag written
     * in openBuySellGUI is found by the click handler only because both build the key from this
     * namespace and the same key string.
     */
    Main plugin = Main.getInstance();

    @EventHandler
    public void onClickShopGUI(InventoryClickEvent event) {
        // Walks every shop and acts on the first whose parsed gui-title equals the view title,
        // then returns; a click in a view that matches no shop title leaves the event uncancelled.
        for (String shop : NortaZaShopSpigotCmd.getShopList()) {
            if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.getConfigForShop(shop).getString("gui-title")))) {
                // A click on an empty slot still belongs to the shop menu, so it is cancelled
                // before returning, which stops a cursor item from being dropped into the menu.
                if (event.getCurrentItem() == null) {
                    event.setCancelled(true);
                    return;
                }
                ItemStack item = event.getCurrentItem();

                // Define keys
                NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
                // These key strings must equal the ones used when the shop items and page buttons
                // were tagged; a mismatch makes every has() check false, and the click then only
                // gets cancelled.
                NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");
                NamespacedKey itemPath = new NamespacedKey(plugin, "itempath");
                NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
                NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");

                // Page buttons carry the target page number under next-page or previous-page, next
                // to the shop file name, and the shop is reopened at that page for the clicking
                // player. Neither page branch returns, so control still reaches the price check
                // and the cancel below.
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(nextPageKey, PersistentDataType.INTEGER)) {
                    NortaZaShopSpigotCmd.openSelectedShop(event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING), (Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(nextPageKey, PersistentDataType.INTEGER));
                }

                // Same as the branch above, with the page number read from the previous-page tag
                // instead.
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(previousPageKey, PersistentDataType.INTEGER)) {
                    NortaZaShopSpigotCmd.openSelectedShop(event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING), (Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(previousPageKey, PersistentDataType.INTEGER));
                }

                //check if item has buyprice and sellprice
                if (item.getItemMeta().getPersistentDataContainer().has(BuyPricekey, PersistentDataType.INTEGER) && item.getItemMeta().getPersistentDataContainer().has(SellPricekey, PersistentDataType.INTEGER)) {
                    Integer buyprice = item.getItemMeta().getPersistentDataContainer().get(BuyPricekey, PersistentDataType.INTEGER);
                    Integer sellprice = item.getItemMeta().getPersistentDataContainer().get(SellPricekey, PersistentDataType.INTEGER);

                    // The itempath tag is handed on as the selected item path and becomes the
                    // selecteditem tag on the buy and sell panes, later used to find
                    // "<path>.itemstack" in the shop config. The matched shop name becomes the
                    // shop file name, and the clicked stack itself is shown in the middle of the
                    // new menu.
                    openBuySellGUI((Player) event.getView().getPlayer(), item.getItemMeta().getPersistentDataContainer().get(itemPath, PersistentDataType.STRING), buyprice, sellprice, shop, event.getCurrentItem());
                }

                // Every click inside a shop menu is cancelled, whatever it hit, so nothing can be
                // taken out of or put into the menu.
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onClickBuySellGUI(InventoryClickEvent event) {
        // Runs only when the title equals the buy-sell-gui-title message, which is the same string
        // openBuySellGUI uses as the title of the inventory it creates.
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("buy-sell-gui-title")))) {
            // A click on an empty slot skips all branches and reaches the final cancel at the end
            // of the method.
            if (event.getCurrentItem() != null) {
                ItemStack item = event.getCurrentItem();

                // Define keys
                NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
                NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");
                NamespacedKey selectedItemKey = new NamespacedKey(plugin, "selecteditem");
                NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
                NamespacedKey quantityKey = new NamespacedKey(plugin, "quantity");
                NamespacedKey quantityPlusKey = new NamespacedKey(plugin, "quantityplus");
                NamespacedKey quantityMinusKey = new NamespacedKey(plugin, "quantityminus");


                //check if item has buyprice or sellprice and a selected item
                if ((item.getItemMeta().getPersistentDataContainer().has(BuyPricekey, PersistentDataType.INTEGER) || item.getItemMeta().getPersistentDataContainer().has(SellPricekey, PersistentDataType.INTEGER))
                        && item.getItemMeta().getPersistentDataContainer().has(selectedItemKey, PersistentDataType.STRING)){

                    // The buy pane is tagged with buyprice only and the sell pane with sellprice
                    // only, so for those panes exactly one of these values is non-null, and that
                    // choice decides buy versus sell below.
                    Integer buyprice = item.getItemMeta().getPersistentDataContainer().get(BuyPricekey, PersistentDataType.INTEGER);
                    Integer sellprice = item.getItemMeta().getPersistentDataContainer().get(SellPricekey, PersistentDataType.INTEGER);

                    //display data in chat
                    if (plugin.getConfig().getBoolean("enable-debug")) {
                        // When enable-debug is true in the main config, the tags read from the
                        // clicked pane are echoed to the clicking player.
                        event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(" <green>Debug enabled shop gui events"));
                        event.getView().getPlayer().sendMessage(" Buy Price: " + buyprice);
                        event.getView().getPlayer().sendMessage(" Sell Price: " + sellprice);
                        event.getView().getPlayer().sendMessage(" Selected Item Path: " + item.getItemMeta().getPersistentDataContainer().get(selectedItemKey, PersistentDataType.STRING));
                        event.getView().getPlayer().sendMessage(" Current Shop file name: " + item.getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING));
                    }

                    // The buy branch is taken whenever a buyprice tag is present, which for the
                    // panes built here means the buy pane was clicked.
                    if (buyprice != null) {
                        //check if player has enough money to purchase the item
                        if (Main.getEconomy().has((Player)  event.getView().getPlayer(), buyprice)) {

                            //check if player has enough inventory space to accommodate the quantity of items
                            //get empty slots from inventory
                            int emptySlots = 0;
                            // Counts only completely empty storage slots; partly filled stacks of
                            // the same item add nothing, so the space check never relies on
                            // merging. For example, 36 storage slots with 30 occupied gives 6.
                            for (ItemStack itemStack : event.getView().getPlayer().getInventory().getStorageContents()) {
                                if (itemStack == null) {
                                    emptySlots++;
                                }
                            }
                            // Reloads the item from the file named by shopfilename at
                            // "<selecteditem>.itemstack", so the player receives the configured
                            // stack and not the display item in the menu. If the entry is missing,
                            // the click is cancelled with no message.
                            ItemStack itemBuyed = NortaZaShopSpigotCmd.getConfigForShop(item.getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING)).getItemStack(item.getItemMeta().getPersistentDataContainer().get(selectedItemKey, PersistentDataType.STRING) + ".itemstack");
                            if (itemBuyed == null) {
                                event.setCancelled(true);
                                return;
                            }
                            // Quantity starts at the configured stack's amount and is then
                            // multiplied by the counter, so the amount bought is configured amount
                            // times counter.
                            int quantity = itemBuyed.getAmount();
                            //get quantity from persistent data if key exists
                            for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                                // Multiplies by the counter pane's value; for example, a
                                // configured amount of 16 and a counter of 3 gives 48.
                                // Math.multiplyExact throws on int overflow, which is caught to
                                // abort the purchase with the not-enough-space message.
                                if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                                    try {
                                        quantity = Math.multiplyExact(quantity, item2.getItemMeta().getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER));
                                    } catch (ArithmeticException e) {
                                        event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("not-enough-space-message")));
                                        event.setCancelled(true);
                                        return;
                                    }
                                }
                            }
                            // The price applies per single item: buyprice times the full quantity.
                            // It is widened to long first, so for example 1,000,000 × 5,000 =
                            // 5,000,000,000 does not wrap around as an int product would; 10 × 48
                            // gives 480.
                            long totalPrice = (long) buyprice * quantity;

                            //check if player can pay for the whole quantity
                            if (!Main.getEconomy().has((Player) event.getView().getPlayer(), totalPrice)) {
                                event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("not-enough-money-message")));
                                event.setCancelled(true);
                                return;
                            }

                            //get item max stack size
                            int maxStackSize = itemBuyed.getMaxStackSize();
                            // Unstackable items each need their own slot, so requiredSlots is
                            // ceil(quantity / 1), which equals quantity, and the loop adds one
                            // clone of the configured stack per unit.
                            if (maxStackSize == 1) {
                                int requiredSlots = (int) Math.ceil((double) quantity / itemBuyed.getMaxStackSize());

                                // Money is withdrawn only after the slot check passes, and before
                                // any items are added; the buy-message gets the quantity and total
                                // price filled in.
                                if (emptySlots >= requiredSlots) {
                                    Main.getEconomy().withdrawPlayer((Player) event.getView().getPlayer(), totalPrice);
                                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("buy-message")).replace("%quantity%", String.valueOf(quantity)).replace("%price%", String.valueOf(totalPrice))));
                                    for (int i = 0; i < quantity; i++) {
                                        event.getView().getPlayer().getInventory().addItem(itemBuyed.clone());
                                    }
                                } else {
                                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("not-enough-space-message")));
                                }
                            } else {
                                // The stackable path splits quantity into full stacks and a
                                // remainder; for example, 150 with a max stack of 64 gives 2
                                // stacks and 22 leftover, and requiredSlots is ceil(150 / 64) = 3.
                                int stacks = quantity / maxStackSize;
                                int leftover = quantity % maxStackSize;

                                int requiredSlots = (int) Math.ceil((double) quantity / itemBuyed.getMaxStackSize());

                                // As in the unstackable path, payment and the message happen only
                                // when enough empty slots exist; otherwise the player only gets
                                // the not-enough-space message.
                                if (emptySlots >= requiredSlots) {
                                    Main.getEconomy().withdrawPlayer((Player) event.getView().getPlayer(), totalPrice);
                                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("buy-message").replace("%quantity%", String.valueOf(quantity)).replace("%price%", String.valueOf(totalPrice))));

                                    // Each full stack is a clone of the configured item with its
                                    // amount forced to the max stack size, so the configured meta
                                    // carries over to what is given.
                                    for (int i = 0; i < stacks; i++) {
                                        ItemStack stack = itemBuyed.clone();
                                        stack.setAmount(maxStackSize);
                                        event.getView().getPlayer().getInventory().addItem(stack);
                                    }

                                    // The remainder stack is added only when it is non-zero; 128
                                    // with a max of 64 gives 2 full stacks and nothing extra.
                                    if (leftover > 0) {
                                        ItemStack stack = itemBuyed.clone();
                                        stack.setAmount(leftover);
                                        event.getView().getPlayer().getInventory().addItem(stack);
                                    }
                                } else {
                                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("not-enough-space-message")));
                                }
                            }
                            // Cancels the pane click whether or not the purchase went through.
                            event.setCancelled(true);

                        } else {
                            // Reached when the player cannot afford even one unit at buyprice.
                            event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("not-enough-money-message")));
                            event.setCancelled(true);
                        }
                    } else if (sellprice != null) {

                        // Get the item to sell from the shop file
                        ItemStack itemSell = NortaZaShopSpigotCmd.getConfigForShop(item.getItemMeta().getPersistentDataContainer().get(currentShopFileName, PersistentDataType.STRING)).getItemStack(item.getItemMeta().getPersistentDataContainer().get(selectedItemKey, PersistentDataType.STRING) + ".itemstack");
                        // The sell branch reloads the same configured stack as the buy branch; a
                        // missing entry ends in a silent cancel.
                        if (itemSell == null) {
                            event.setCancelled(true);
                            return;
                        }
                        // sellQuantity is the configured amount times the counter, as for buying;
                        // an int overflow is reported with the not-enough-items message.
                        int sellQuantity = itemSell.getAmount();
                        // Multiply by the quantity selected in the GUI
                        for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                            if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                                try {
                                    sellQuantity = Math.multiplyExact(sellQuantity, item2.getItemMeta().getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER));
                                } catch (ArithmeticException e) {
                                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("not-enough-items-message")));
                                    event.setCancelled(true);
                                    return;
                                }
                            }
                        }

                        // Get the quantity of the item in the player's inventory
                        int itemQuantity = 0;
                        // Sums the amounts of storage stacks similar to the configured item (same
                        // type and meta, amount ignored); for example, stacks of 64 and 20 give
                        // 84.
                        for (ItemStack item2 : event.getView().getPlayer().getInventory().getStorageContents()) {
                            if (item2 != null && item2.isSimilar(itemSell)) {
                                itemQuantity += item2.getAmount();
                            }
                        }

                        // These values go to the plugin logger at debug level, not to the player.
                        Logger.log(LogLevel.DEBUG, "Sell quantity: " + sellQuantity);
                        Logger.log(LogLevel.DEBUG,"Item quantity: " + itemQuantity);
                        Logger.log(LogLevel.DEBUG,"Item max stack size: " + itemSell.getMaxStackSize());
                        Logger.log(LogLevel.DEBUG,"itemSell quantity: " + itemSell.getAmount());

                        // fullStack is a template of the configured item at maximum amount, used
                        // for the whole-stack removals below.
                        int maxStackSize = itemSell.getMaxStackSize();
                        ItemStack fullStack = itemSell.clone();
                        fullStack.setAmount(maxStackSize);
                        // Check if the player has enough items to sell
                        if (itemQuantity >= sellQuantity && itemQuantity > 0 ) {


                            // Full sale: for example, a sellQuantity of 100 with a max stack of 64
                            // removes one 64-stack and leaves 36 to take piece by piece; the
                            // payout is sellprice times sellQuantity, computed as a long.
                            int stacks = sellQuantity / maxStackSize;
                            int leftover = sellQuantity % maxStackSize;

                            // With no remainder, whole-stack removals alone cover the sale.
                            if (leftover == 0) {
                                for (int i = 0; i < stacks ; i++) {
                                    event.getView().getPlayer().getInventory().removeItem(fullStack.clone());
                                }
                            } else {
                                for (int i = 0; i < stacks; i++) {
                                    event.getView().getPlayer().getInventory().removeItem(fullStack.clone());
                                }

                                // Takes the remainder from similar stacks in inventory order. A
                                // stack no larger than what is still owed is removed whole; the
                                // first larger stack is shrunk, which sets leftover to 0 so later
                                // stacks are skipped. Example: 36 owed against stacks of 20 and 64
                                // removes the 20 (16 still owed), then cuts the 64 to 48.
                                for (ItemStack item2 : event.getView().getPlayer().getInventory().getContents()) {
                                    if (item2 != null && item2.isSimilar(itemSell) && leftover > 0) {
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
                            // Add the money to the player's balance
                            Main.getEconomy().depositPlayer((Player) event.getView().getPlayer(), (long) sellprice * sellQuantity);

                            // Notify the player of their sale
                            event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("sell-message").replace("%quantity%", String.valueOf(sellQuantity)).replace("%price%", String.valueOf((long) sellprice * sellQuantity))));

                        } else if (itemQuantity > 0 && itemSell.getAmount() == 1) {
                            // Sell all of the item if there are not enough items to sell
                            int stacks = itemQuantity / maxStackSize;
                            // Partial sale: taken only when the player holds some, but fewer than
                            // sellQuantity, and the configured stack is a single item. Everything
                            // held is sold; for example, holding 84 when 128 was asked sells 84
                            // for sellprice × 84.
                            int leftover = itemQuantity % maxStackSize;

                            // Same removal scheme as the full sale, applied to the whole amount
                            // held instead of sellQuantity.
                            if (leftover == 0) {
                                for (int i = 0; i < stacks ; i++) {
                                    event.getView().getPlayer().getInventory().removeItem(fullStack.clone());
                                }
                            } else {
                                for (int i = 0; i < stacks; i++) {
                                    event.getView().getPlayer().getInventory().removeItem(fullStack.clone());
                                }

                                for (ItemStack item2 : event.getView().getPlayer().getInventory().getContents()) {
                                    if (item2 != null && item2.isSimilar(itemSell) && leftover > 0) {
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

                            // Add the money to the player's balance
                            Main.getEconomy().depositPlayer((Player) event.getView().getPlayer(), (long) sellprice * itemQuantity);

                            // Notify the player of their sale
                            event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("sell-message").replace("%quantity%", String.valueOf(itemQuantity)).replace("%price%", String.valueOf((long) sellprice * itemQuantity))));

                        } else {
                            // Notify the player that they do not have enough items to sell
                            event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("not-enough-items-message")));
                        }
                    }
                    // Ends every buy or sell attempt by cancelling the pane click, including the
                    // paths that only sent an error message.
                    event.setCancelled(true);
                }else if (item.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                    // Clicking the counter pane only reports its current value through
                    // quantity-info-message; nothing else changes.
                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("quantity-info-message").replace("%quantity%", "" + item.getItemMeta().getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER))));
                    event.setCancelled(true);
                }else if (item.getItemMeta().getPersistentDataContainer().has(quantityPlusKey, PersistentDataType.INTEGER)) {

                    // Finds the first top-inventory item carrying the quantity tag, which is the
                    // counter pane, and adds the clicked pane's plus value; for example, a counter
                    // of 3 plus 4 gives 7. The changed meta has to be written back with
                    // setItemMeta, because getItemMeta returns a copy.
                    for (ItemStack item2 : event.getView().getTopInventory().getContents()) {
                        if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                            ItemMeta itemMeta = item2.getItemMeta();
                            int sum = itemMeta.getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER) + item.getItemMeta().getPersistentDataContainer().get(quantityPlusKey, PersistentDataType.INTEGER);
                            itemMeta.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER, sum);

                            // The counter's name is rebuilt from quantity-info-name, so the shown
                            // count stays in step with the stored tag.
                            itemMeta.setDisplayName(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("quantity-info-name").replace("%quantity%", "" + sum)));
                            item2.setItemMeta(itemMeta);
                            event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("quantity-plus-message").replace("%quantity%", "" + sum)));

                            // Returns after the first counter pane, so one click changes the
                            // counter exactly once.
                            event.setCancelled(true);
                            return;
                        }
                    }
                    //if i click on the quantity minus item
                }else if (item.getItemMeta().getPersistentDataContainer().has(quantityMinusKey, PersistentDataType.INTEGER)) {

                    // The minus pane subtracts its value and clamps the result at 1 with an error
                    // message; for example, 3 minus 4 gives -1, which becomes 1. Since the counter
                    // starts at 1, a minus click never leaves it below 1.
                    for(ItemStack item2 : event.getView().getTopInventory().getContents()) {
                        if (item2 != null && item2.getItemMeta().getPersistentDataContainer().has(quantityKey, PersistentDataType.INTEGER)) {
                            ItemMeta itemMeta = item2.getItemMeta();
                            int sum = itemMeta.getPersistentDataContainer().get(quantityKey, PersistentDataType.INTEGER) - item.getItemMeta().getPersistentDataContainer().get(quantityMinusKey, PersistentDataType.INTEGER);
                            if (sum < 1 ){
                                event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("quantity-minus-message-error")));
                                sum = 1;
                            }
                            itemMeta.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER, sum);

                            itemMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("quantity-info-name")).replace("%quantity%", "" + sum)));
                            item2.setItemMeta(itemMeta);
                            event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("quantity-minus-message")).replace("%quantity%", "" + sum)));
                            event.setCancelled(true);
                            return;
                        }
                    }
                }
            }
            // Cancels every click in this menu, including empty slots and panes with no recognised
            // tag, so items in the menu cannot be moved.
            event.setCancelled(true);
        }
    }

    /**
     * Builds a 54-slot menu with no holder and opens it for the player. The sell pane goes in slot
     * 20, the selected item in 22, the buy pane in 24, the counter in 49, minus 4 and minus 1 in
     * 47 and 48, and plus 1 and plus 4 in 50 and 51. Only the tags set here are what
     * onClickBuySellGUI reads back.
     */
    public void openBuySellGUI(Player player, String selectedItemPath, Integer buyPrice, Integer sellPrice, String shopFileName, ItemStack selectedItem ) {
        // The title must stay the same parsed buy-sell-gui-title message that onClickBuySellGUI
        // compares against, or clicks in this menu will not be handled.
        Inventory buySellGUI = Bukkit.createInventory(null, 54, Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("buy-sell-gui-title")));

        ItemStack buyItem = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta buyItemMeta = buyItem.getItemMeta();
        buyItemMeta.setDisplayName(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("buy-item-name")));

        NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
        NamespacedKey currentShopFileName = new NamespacedKey(plugin, "shopfilename");
        NamespacedKey selectedItemKey = new NamespacedKey(plugin, "selecteditem");

        // The buy pane gets buyprice, the item path and the shop file name but no sellprice, which
        // is how the click handler tells buy from sell.
        buyItemMeta.getPersistentDataContainer().set(BuyPricekey, PersistentDataType.INTEGER, buyPrice);
        buyItemMeta.getPersistentDataContainer().set(selectedItemKey, PersistentDataType.STRING, selectedItemPath);
        buyItemMeta.getPersistentDataContainer().set(currentShopFileName, PersistentDataType.STRING, shopFileName);

        buyItem.setItemMeta(buyItemMeta);

        buySellGUI.setItem(24, buyItem);
        // The clicked shop stack is placed as it is, carrying whatever tags the shop menu gave it.
        buySellGUI.setItem(22, selectedItem);


        ItemStack sellItem = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta sellItemMeta = sellItem.getItemMeta();
        sellItemMeta.setDisplayName(Parser.parseKyoriSpigot(NortaZaShopSpigotCmd.messagesFile.getString("sell-item-name")));
        NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");

        sellItemMeta.getPersistentDataContainer().set(currentShopFileName, PersistentDataType.STRING, shopFileName);
        // The sell pane mirrors the buy pane with sellprice in place of buyprice.
        sellItemMeta.getPersistentDataContainer().set(SellPricekey, PersistentDataType.INTEGER, sellPrice);
        sellItemMeta.getPersistentDataContainer().set(selectedItemKey, PersistentDataType.STRING, selectedItemPath);

        sellItem.setItemMeta(sellItemMeta);

        buySellGUI.setItem(20, sellItem);
        NamespacedKey quantityKey = new NamespacedKey(plugin, "quantity");
        ItemStack quantityInfo = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
        ItemMeta quantityInfoMeta = quantityInfo.getItemMeta();

        // The counter starts at 1, so a buy with no adjustment covers exactly one configured
        // stack.
        quantityInfoMeta.getPersistentDataContainer().set(quantityKey, PersistentDataType.INTEGER, 1);

        //display name with quantity 1
        quantityInfoMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("quantity-info-name")).replace("%quantity%", "1")));

        quantityInfo.setItemMeta(quantityInfoMeta);

        buySellGUI.setItem(49, quantityInfo);


        NamespacedKey quantityPlusKey = new NamespacedKey(plugin, "quantityplus");
        //quantity plus 1
        ItemStack quantityPlus1 = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta quantityPlusMeta = quantityPlus1.getItemMeta();

        quantityPlusMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("quantity-plus-name")).replace("%quantity%", "1")));

        // The plus value stored here is what the click handler adds to the counter.
        quantityPlusMeta.getPersistentDataContainer().set(quantityPlusKey, PersistentDataType.INTEGER, 1);

        quantityPlus1.setItemMeta(quantityPlusMeta);

        buySellGUI.setItem(50, quantityPlus1);

        NamespacedKey quantityMinusKey = new NamespacedKey(plugin, "quantityminus");
        //quantity minus 1
        ItemStack quantityMinus1 = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta quantityMinusMeta = quantityMinus1.getItemMeta();

        quantityMinusMeta.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("quantity-minus-name")).replace("%quantity%", "1")));

        quantityMinusMeta.getPersistentDataContainer().set(quantityMinusKey, PersistentDataType.INTEGER, 1);

        quantityMinus1.setItemMeta(quantityMinusMeta);

        buySellGUI.setItem(48, quantityMinus1);

        //quantity plus 4
        ItemStack quantityPlus4 = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        // The meta for the plus-4 pane is copied from the plus-1 pane, so it starts with that
        // pane's name and a plus value of 1; both are overwritten next.
        ItemMeta quantityPlusMeta4 = quantityPlus1.getItemMeta();

        quantityPlusMeta4.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("quantity-plus-name")).replace("%quantity%", "4")));

        quantityPlusMeta4.getPersistentDataContainer().set(quantityPlusKey, PersistentDataType.INTEGER, 4);

        quantityPlus4.setItemMeta(quantityPlusMeta4);

        buySellGUI.setItem(51, quantityPlus4);

        //quantity minus 4
        ItemStack quantityMinus4 = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta quantityMinusMeta4 = quantityMinus4.getItemMeta();

        quantityMinusMeta4.setDisplayName(Parser.parseKyoriSpigot(Objects.requireNonNull(NortaZaShopSpigotCmd.messagesFile.getString("quantity-minus-name")).replace("%quantity%", "4")));

        // A minus value of 4, subtracted and clamped at 1 by the click handler.
        quantityMinusMeta4.getPersistentDataContainer().set(quantityMinusKey, PersistentDataType.INTEGER, 4);

        quantityMinus4.setItemMeta(quantityMinusMeta4);

        buySellGUI.setItem(47, quantityMinus4);

        // Opening this inventory replaces the menu the player is currently viewing.
        player.openInventory(buySellGUI);
    }
}
