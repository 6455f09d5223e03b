/*
 * Implements the shop command and builds the chest GUIs it opens. execute branches first on
 * whether the sender is the console or a player, then on the first argument: open/shop, reload,
 * editor (players only) or help text taken from messages.yml. Shops are YAML files in the plugin's
 * Shops folder whose file names are the shop names; openSelectedShop and openSelectedShopEditor
 * read a shop's numbered items and show them 45 per page. Every item and arrow they build is
 * tagged in its persistent data container with a price, config path, shop name or page start, so
 * the item alone identifies what it stands for. The static messagesFile supplies all player-facing
 * text and is refreshed in place by reload.
 */
package nortaza.anotherlevelshop.paper;

import nortaza.anotherlevelshop.Checker;
import nortaza.anotherlevelshop.Main;
import nortaza.anotherlevelshop.utility.LogLevel;
import nortaza.anotherlevelshop.utility.Logger;
import nortaza.anotherlevelshop.utility.Parser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class NortaZaShopCmd extends Command {
    /**
     * Static fields are set when the class is first loaded, so Main.getInstance must already be
     * set by then; messagesFile is read from disk at that same moment.
     */
    static Main plugin = Main.getInstance();

    static public YamlConfiguration messagesFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    /**
     * Overwritten by openSelectedShop with the last opened shop's config, and filled by
     * reloadShopConfig with each shop's values stored under the shop name.
     */
    static public YamlConfiguration currentShopFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder()+"/Shops/"));



    public NortaZaShopCmd(@NotNull String name) {
        super(name);
        // Aliases come from the main config's shop-command-aliases list.
        setAliases(plugin.getConfig().getStringList("shop-command-aliases"));
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException{
        List<String> tabComplete = new ArrayList<>();
        if(args.length == 1){
            if(sender.hasPermission("anotherlevelshop.admin")){
                tabComplete.addAll(List.of("open","shop","reload","editor"));
            } else {
                tabComplete.addAll(List.of("open","shop"));
            }
        }
        if (args.length == 2){
            if(args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("shop")){
                tabComplete.addAll(getShopList());
            }
        }
        return tabComplete;
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
        // The console and player branches are separate ifs; a sender that is neither falls through
        // both and the method still returns true.
        if (sender instanceof ConsoleCommandSender) {
            if (args.length > 0) {
                // The switch matches exactly, so for example OPEN is not recognised here and falls
                // to the help text.
                switch (args[0]) {
                    case "open":
                    case "shop":
                        // The console must name both the shop and the target player, e.g. args of
                        // open, farm, Steve, so at least three arguments are required.
                        if (args.length > 2) {
                            String selectedPlayer = args[2];
                            // An unknown name makes getPlayer return null, which the online list
                            // does not contain, so that case logs a warning and stops here.
                            if(!Bukkit.getOnlinePlayers().contains(Bukkit.getPlayer(selectedPlayer))){
                                Logger.log(LogLevel.WARNING,"On trying open the shop:" + args[1] + "to player: "+ args[2] + " - Player not found");
                                return true;
                            }
                            Player player = Bukkit.getPlayer(selectedPlayer);
                            if(getShopList().contains(args[1])){
                                assert player != null;
                                Logger.log(LogLevel.DEBUG,"Opening the shop:"+args[1]+" for player:"+player.getName());
                                // The permission check inside openSelectedShop is made against the
                                // target player, not the console.
                                openSelectedShop(args[1],player,0);
                            } else {
                                Logger.log(LogLevel.ERROR,"On trying open the shop:"+args[1] + " - Shop not found");
                            }
                        } else {
                            Logger.log(LogLevel.INFO,"Invalid arguments /shop open <shop> <playerName>");
                        }
                        break;
                    case "reload":
                        // On failure the error message is logged first and the exception is then
                        // rethrown wrapped, so it leaves execute.
                        try {
                            reload();
                            Logger.log(LogLevel.INFO,messagesFile.getString("reload-success"));
                        } catch (IOException | InvalidConfigurationException e) {
                            Logger.log(LogLevel.ERROR,messagesFile.getString("reload-failure"));
                            throw new RuntimeException(e);
                        }
                        break;
                    default:
                        for(String logstr : messagesFile.getStringList("console-help-message")){
                            Logger.log(LogLevel.INFO,logstr);
                        }
                }
            } else {
                for(String logstr : messagesFile.getStringList("console-help-message")){
                    Logger.log(LogLevel.INFO,logstr);
                }
            }
        }

        if (sender instanceof Player player){
            if(args.length > 0){
                switch(args[0]){
                    case "open":
                    case "shop":
                        // Shop names are compared against file names exactly, so the case must
                        // match the file on disk.
                        if(args.length > 1){
                            if(getShopList().contains(args[1])){
                                openSelectedShop(args[1],player,0);
                            } else {
                                // requireNonNull throws if messages.yml has no shop-not-found
                                // entry; %shop% is replaced with the name the player typed.
                                player.sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-not-found")).replace("%shop%",args[1])));
                            }
                        }
                        else {
                            player.sendMessage(Parser.parseKyori(messagesFile.getString("shop-open-usage")));
                        }
                        break;
                    case "editor":
                        // Uses the anotherlevelshop.editor node, separate from the admin node that
                        // tab completion checks.
                        if(player.hasPermission("anotherlevelshop.editor")){
                            openMainEditorGUI(player);
                        } else {
                            player.sendMessage(Parser.parseKyori(messagesFile.getString("no-permission")));
                        }
                        break;
                    case "reload":
                        // Same reload steps as the console branch, guarded by the
                        // anotherlevelshop.reload node.
                        if(player.hasPermission("anotherlevelshop.reload")){
                            try {
                                reload();
                                player.sendMessage(Parser.parseKyori(messagesFile.getString("reload-success")));
                            } catch (IOException | InvalidConfigurationException e) {
                                player.sendMessage(Parser.parseKyori(messagesFile.getString("reload-failure")));
                                throw new RuntimeException(e);
                            }
                        } else {
                            player.sendMessage(Parser.parseKyori(messagesFile.getString("no-permission")));
                        }
                        break;
                    default:
                        for(String message : messagesFile.getStringList("help-message")){
                            player.sendMessage(Parser.parseKyori(message));
                        }
                    break;
                }
            } else {
                for(String message : messagesFile.getStringList("help-message")){
                    player.sendMessage(Parser.parseKyori(message));
                }
            }
        }
        return true;
    }
    /**
     * Order matters: the checker runs first, so any message keys it adds are already saved to disk
     * when messagesFile is reloaded from that file. The main config is then reloaded and saved
     * back, and each shop's values are copied into currentShopFile last.
     */
    private void reload() throws IOException,InvalidConfigurationException{
        Checker checker = new Checker();
        checker.checkShops();
        checker.checkerMessages();
        // options().configuration() is messagesFile itself, so this reloads the shared static
        // object in place and every later lookup sees the new strings.
        messagesFile.options().configuration().load(new File(plugin.getDataFolder()+"/", "messages.yml"));
        plugin.reloadConfig();
        plugin.saveConfig();

        for(String shop : getShopList()){
            reloadShopConfig(shop);
        }
    }

    /**
     * Shows one page of a shop to a player who holds anotherlevelshop.shop.<shopname>. startSize
     * is the number of the first item on the page; items live under numeric keys items.0, items.1
     * and so on. Example: with 100 item keys and startSize 45 the loop reads items 45 to 89, sets
     * a next arrow worth 90 and a previous arrow worth 0.
     */
    public static void openSelectedShop(String shopname, Player player, int startSize) {
        if(player.hasPermission("anotherlevelshop.shop."+shopname)){
            currentShopFile = getConfigForShop(shopname);
            // Inventory size and title come from the shop file's gui-size and gui-title; the
            // arrows go in slots 45 and 53, so paging relies on a 54-slot gui-size.
            Inventory shopGUI = Bukkit.createInventory(null, currentShopFile.getInt("gui-size"), Parser.parseKyori(currentShopFile.getString("gui-title")));
            ConfigurationSection items = currentShopFile.getConfigurationSection("items");
            if (items != null) {
                NamespacedKey BuyPricekey = new NamespacedKey(plugin, "buyprice");
                NamespacedKey SellPricekey = new NamespacedKey(plugin, "sellprice");
                NamespacedKey itemPath = new NamespacedKey(plugin, "itempath");
                NamespacedKey currentShopFileName = new NamespacedKey(plugin,"shopfilename");
                // The bound uses the count of item keys, so the numbering has to run contiguously
                // from 0. Example: keys 0, 1 and 3 give a count of 3, so i stops at 2, items.2 is
                // reported as a load error and items.3 is never shown.
                for (int i = startSize; i < startSize + 45 && i < items.getKeys(false).size(); i++) {
                    ItemStack shopItem = currentShopFile.getItemStack("items."+i+".itemstack");
                    if (shopItem != null) {
                        ItemMeta shopItemMeta = shopItem.getItemMeta();

                        List<String> lore = new ArrayList<>();

                        // getInt returns 0 for a missing price; the values are stored on the item
                        // as integers and also fill the lore placeholders.
                        int buyprice = currentShopFile.getInt("items."+i+".buyprice");
                        int sellprice = currentShopFile.getInt("items."+i+".sellprice");

                        shopItemMeta.getPersistentDataContainer().set(BuyPricekey,PersistentDataType.INTEGER,buyprice);
                        shopItemMeta.getPersistentDataContainer().set(SellPricekey,PersistentDataType.INTEGER,sellprice);
                        // The config path and shop name let the displayed item be traced back to
                        // its entry in that shop's file.
                        shopItemMeta.getPersistentDataContainer().set(itemPath,PersistentDataType.STRING,"items."+i);
                        shopItemMeta.getPersistentDataContainer().set(currentShopFileName,PersistentDataType.STRING,shopname);



                        // Each lore line from shop-item-lore has %buyprice% and %sellprice%
                        // replaced with this item's prices before being parsed.
                        for (String loreLine : messagesFile.getStringList("shop-item-lore")) {
                            if(loreLine.contains("%buyprice%")){
                                loreLine = loreLine.replace("%buyprice%", String.valueOf(buyprice));
                            }
                            if (loreLine.contains("%sellprice%")) {
                                loreLine = loreLine.replace("%sellprice%", String.valueOf(sellprice));
                            }

                            lore.add(loreLine);
                        }

                        shopItemMeta.lore(Parser.parseKyori(lore));
                        shopItem.setItemMeta(shopItemMeta);
                        // addItem puts items into the first free slots in loop order, so at most
                        // 45 items fill slots 0 to 44 and leave the bottom row for arrows.
                        shopGUI.addItem(shopItem);
                    } else {
                        // A missing item stack is logged and reported to the player, and the loop
                        // moves on to the next number.
                        Logger.log(LogLevel.ERROR,"Error during loading item "+i+" in shop "+shopname);
                        player.sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("shop-item-load-error")).replace("%item%",String.valueOf(i)).replace("%shop%",shopname)));
                    }
                }

                // The first page only needs a next arrow, and only when there are more than 45
                // item keys.
                if(startSize == 0){
                    if (items.getKeys(false).size() > 45) {
                        ItemStack nextPage = new ItemStack(Material.ARROW);
                        ItemMeta nextPageMeta = nextPage.getItemMeta();

                        nextPageMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-next-page-item-name")));

                        NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                        // The arrow stores the start of the following page, e.g. 0 plus 45 gives
                        // 45.
                        nextPageMeta.getPersistentDataContainer().set(nextPageKey, PersistentDataType.INTEGER, startSize + 45);
                        nextPageMeta.getPersistentDataContainer().set(currentShopFileName,PersistentDataType.STRING,shopname);
                        nextPage.setItemMeta(nextPageMeta);

                        shopGUI.setItem(53, nextPage);
                    }
                } else if (startSize > 0) {
                    // Later pages get a next arrow only while items remain past this page, but
                    // always get a previous arrow.
                    if(items.getKeys(false).size() > startSize+45){
                        //next page arrow
                        ItemStack nextPage = new ItemStack(Material.ARROW);
                        ItemMeta nextPageMeta = nextPage.getItemMeta();

                        nextPageMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-next-page-item-name")));

                        NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                        nextPageMeta.getPersistentDataContainer().set(nextPageKey, PersistentDataType.INTEGER, startSize + 45);
                        nextPageMeta.getPersistentDataContainer().set(currentShopFileName,PersistentDataType.STRING,shopname);
                        nextPage.setItemMeta(nextPageMeta);

                        shopGUI.setItem(53, nextPage);
                    }
                    //previous page arrow
                    ItemStack previousPage = new ItemStack(Material.ARROW);
                    ItemMeta previousPageMeta = previousPage.getItemMeta();

                    previousPageMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-previous-page-item-name")));

                    NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");
                    // Stores the start of the page before, e.g. a page starting at 90 points back
                    // to 45.
                    previousPageMeta.getPersistentDataContainer().set(previousPageKey, PersistentDataType.INTEGER, startSize - 45);
                    previousPageMeta.getPersistentDataContainer().set(currentShopFileName,PersistentDataType.STRING,shopname);
                    previousPage.setItemMeta(previousPageMeta);

                    shopGUI.setItem(45, previousPage);
                }
            }
            // Opened even when the shop has no items section, which gives an empty GUI.
            player.openInventory(shopGUI);
        } else {
            player.sendMessage(Parser.parseKyori(messagesFile.getString("no-permission")));
        }
    }
    /**
     * Returns the Shops folder's .yml file names with the extension removed, e.g. farm.yml becomes
     * farm; the result is empty if the folder does not exist. The filter ignores case, but replace
     * removes only the lowercase ".yml", so Farm.YML stays Farm.YML.
     */
    public static List<String> getShopList(){
        List<String> shopList = new ArrayList<>();
        File shopsFolder = new File(plugin.getDataFolder(), "Shops");
        if (shopsFolder.exists() && shopsFolder.isDirectory()) {
            File[] shopFiles = shopsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
            if (shopFiles != null) {
                for (File file : shopFiles) {
                    shopList.add(file.getName().replace(".yml", ""));
                }
            }
        }
        return shopList;
    }
    public static void openMainEditorGUI(Player player){
        // The main editor is always 54 slots: the create button sits at slot 49 and one chest per
        // shop is added from slot 0 onward.
        Inventory ShopEditorInventory = Bukkit.createInventory(null, 54, Parser.parseKyori(messagesFile.getString("shop-main-editor-gui-title")));

        ItemStack createShop = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta createShopMeta = createShop.getItemMeta();
        createShopMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-main-editor-create-item-name")));
        createShopMeta.lore(Parser.parseKyori(messagesFile.getStringList("shop-main-editor-create-item-lore")));
        NamespacedKey key = new NamespacedKey(plugin, "create-shop");
        createShopMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, "crea-shop");
        createShop.setItemMeta(createShopMeta);

        ShopEditorInventory.setItem(49,createShop);

        for(String shopName : getShopList()){
            // Each chest carries its shop name under shop-name, so the item identifies which shop
            // it stands for.
            NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
            ItemStack shopItem = new ItemStack(Material.CHEST);
            ItemMeta shopItemMeta = shopItem.getItemMeta();
            shopItemMeta.displayName(Parser.parseKyori("<#C88FFD>Shop: <#734DFF>" + shopName));
            shopItemMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
            shopItemMeta.lore(Parser.parseKyori(messagesFile.getStringList("shop-main-editor-item-lore")));
            shopItem.setItemMeta(shopItemMeta);
            ShopEditorInventory.addItem(shopItem);
        }
        player.openInventory(ShopEditorInventory);
    }

    /**
     * Editor view of one shop, paged by startSize like openSelectedShop. It reloads the shop file
     * from disk for every lookup, and item numbers with no item stack are skipped without any
     * message.
     */
    public static void openSelectedShopEditor(Player player,String shopName, int startSize){
        Inventory SelectedShopEditor = Bukkit.createInventory(null, 54, Parser.parseKyori(messagesFile.getString("shop-editor-gui-title")));
        ConfigurationSection itemsSection = getConfigForShop(shopName).getConfigurationSection("items");

        if(itemsSection != null){
            if(startSize == 0){
                // The first page scans items.0 to items.44 whatever the key count is, so a gap in
                // the numbering does not hide later items on this page.
                for (int i = 0; i < 45; i++) {
                    if(getConfigForShop(shopName).getItemStack("items."+i+".itemstack") != null){

                        NamespacedKey itemPath = new NamespacedKey(plugin, "item-id");

                        ItemStack item = getConfigForShop(shopName).getItemStack("items." + i + ".itemstack");
                        assert item != null;
                        ItemMeta itemMeta = item.getItemMeta();

                        // The item's own lore is replaced with price lines built from getString,
                        // so a missing price is shown as the text null.
                        itemMeta.lore(Parser.parseKyori(List.of(
                                "<#67BB37>Buy price: "+getConfigForShop(shopName).getString("items." + i + ".buyprice"),
                                "<#BBB537>Sell price: "+getConfigForShop(shopName).getString("items." + i + ".sellprice"))
                        ));
                        // The config path is stored under item-id, a different key from the
                        // itempath key that openSelectedShop uses.
                        itemMeta.getPersistentDataContainer().set(itemPath, PersistentDataType.STRING, "items." + i);
                        item.setItemMeta(itemMeta);
                        SelectedShopEditor.addItem(item);
                    }
                }

                // The next arrow carries both the next page start and the shop name under
                // shop-name, so the page can be rebuilt from the arrow alone.
                if(itemsSection.getKeys(false).size() > 45){

                    ItemStack nextPage = new ItemStack(Material.ARROW);
                    ItemMeta nextPageMeta = nextPage.getItemMeta();
                    nextPageMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-editor-next-page-item-name")));

                    NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");

                    NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                    nextPageMeta.getPersistentDataContainer().set(nextPageKey, PersistentDataType.INTEGER, startSize + 45);
                    nextPageMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
                    nextPage.setItemMeta(nextPageMeta);

                    SelectedShopEditor.setItem(53, nextPage);
                }
            } else if(startSize > 0){
                // Later pages scan exactly 45 numbers starting at startSize, e.g. startSize 45
                // reads items.45 to items.89.
                for (int i = startSize; i < startSize + 45; i++) {
                    if(getConfigForShop(shopName).getItemStack("items."+i+".itemstack") != null){

                        NamespacedKey itemPath = new NamespacedKey(plugin, "item-id");

                        ItemStack item = getConfigForShop(shopName).getItemStack("items." + i + ".itemstack");
                        assert item != null;
                        ItemMeta itemMeta = item.getItemMeta();

                        itemMeta.lore(Parser.parseKyori(List.of(
                                "<#67BB37>Buy price: "+getConfigForShop(shopName).getString("items." + i + ".buyprice"),
                                "<#BBB537>Sell price: "+getConfigForShop(shopName).getString("items." + i + ".sellprice"))
                        ));
                        itemMeta.getPersistentDataContainer().set(itemPath, PersistentDataType.STRING, "items." + i);
                        item.setItemMeta(itemMeta);
                        SelectedShopEditor.addItem(item);
                    }
                }
                if(itemsSection.getKeys(false).size() > startSize + 45){
                    //next page arrow
                    ItemStack nextPage = new ItemStack(Material.ARROW);
                    ItemMeta nextPageMeta = nextPage.getItemMeta();
                    nextPageMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-editor-next-page-item-name")));

                    NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");

                    NamespacedKey nextPageKey = new NamespacedKey(plugin, "next-page");
                    nextPageMeta.getPersistentDataContainer().set(nextPageKey, PersistentDataType.INTEGER, startSize + 45);
                    nextPageMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
                    nextPage.setItemMeta(nextPageMeta);

                    SelectedShopEditor.setItem(53, nextPage);
                }
                //previous page arrow
                ItemStack previousPage = new ItemStack(Material.ARROW);
                ItemMeta previousPageMeta = previousPage.getItemMeta();

                previousPageMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-editor-previous-page-item-name")));

                NamespacedKey previousPageKey = new NamespacedKey(plugin, "previous-page");
                NamespacedKey shopKey = new NamespacedKey(plugin, "shop-name");
                // Points back one page, e.g. a page starting at 45 stores 0.
                previousPageMeta.getPersistentDataContainer().set(previousPageKey, PersistentDataType.INTEGER, startSize - 45);
                previousPageMeta.getPersistentDataContainer().set(shopKey, PersistentDataType.STRING, shopName);
                previousPage.setItemMeta(previousPageMeta);

                SelectedShopEditor.setItem(45, previousPage);
            }
        }

        // The add-item button is placed even when the shop has no items section, so an empty shop
        // can still be given items.
        NamespacedKey createItemKey = new NamespacedKey(plugin, "create-item");
        ItemStack addNewItem = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta addNewItemMeta = addNewItem.getItemMeta();
        addNewItemMeta.displayName(Parser.parseKyori(messagesFile.getString("shop-editor-add-item-name")));
        addNewItemMeta.getPersistentDataContainer().set(createItemKey,PersistentDataType.STRING, "create-item");
        addNewItem.setItemMeta(addNewItemMeta);

        SelectedShopEditor.setItem(49, addNewItem);

        player.openInventory(SelectedShopEditor);
    }

    /**
     * Reads the file fresh on every call; a missing or unreadable file gives an empty
     * configuration rather than an exception.
     */
    public static YamlConfiguration getConfigForShop(String shopName) {

        File configFile = new File(plugin.getDataFolder()+"/Shops/", shopName + ".yml");

        return YamlConfiguration.loadConfiguration(configFile);
    }

    public void reloadShopConfig(String shopName) {
        File configFile = new File(plugin.getDataFolder()+"/Shops/", shopName + ".yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);

        // getValues(true) collects every key path in the shop file, and the whole map is stored in
        // currentShopFile under the shop name.
        currentShopFile.set(shopName,config.getValues(true));
    }
}
