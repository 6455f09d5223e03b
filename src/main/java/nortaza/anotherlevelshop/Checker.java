/*
 * Validates shop YAML files and fills in missing message keys. checkShops loads each shop named by
 * NortaZaShopCmd.getShopList from the plugin's Shops folder and logs a warning for each item whose
 * prices break its rules, or a success line when none were flagged. checkerMessages compares the
 * top-level keys of the bundled messages.yml resource with the copy in the data folder, copies
 * over any that are absent, and saves the file only if something was added.
 */
package nortaza.anotherlevelshop;

import nortaza.anotherlevelshop.paper.NortaZaShopCmd;
import nortaza.anotherlevelshop.utility.LogLevel;
import nortaza.anotherlevelshop.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Checker {
    /**
     * Read from the singleton when a Checker is built, so Main must already hold its instance at
     * that point.
     */
    Main plugin = Main.getInstance();
    public void checkShops(){
        List<String> shopList = NortaZaShopCmd.getShopList();
        for(String shop : shopList){
            File shopFile = new File(plugin.getDataFolder()+"/Shops",shop+".yml");
            YamlConfiguration shopConfig = YamlConfiguration.loadConfiguration(shopFile);
            boolean hasErrors = false;


            ConfigurationSection itemsSection = shopConfig.getConfigurationSection("items");
            if (itemsSection != null) {
                Set<String> itemKeys = itemsSection.getKeys(false);
                for (String itemKey : itemKeys) {
                    // getDouble yields 0 for a missing price, so an item with neither price set is
                    // treated as having both at 0.
                    double buyPrice = shopConfig.getDouble("items." + itemKey + ".buyprice");
                    double sellPrice = shopConfig.getDouble("items." + itemKey  + ".sellprice");
                    // Example: buy 0 and sell 0 warns here, while buy 0 and sell 5 passes both
                    // checks, so a sell-only item is accepted.
                    if (buyPrice <= 0 && sellPrice <= 0) {
                        hasErrors = true;
                        Logger.log(LogLevel.WARNING,"Shop " + shop + " item: "+itemKey +"has invalid prices sell & buyprice, they must be higher than 0");
                    }
                    // Only applies when the item is buyable. Example: buy 10 and sell 12 warns;
                    // buy 0 and sell 12 skips this rule.
                    if(buyPrice > 0 && sellPrice > buyPrice) {
                        hasErrors = true;
                        Logger.log(LogLevel.WARNING,"Shop " + shop + " item: "+itemKey+ "has invalid prices, sell price is higher than buy price");
                    }
                }
            } else {
                Logger.log(LogLevel.WARNING,"Shop " + shop + " does not have an 'items' section");
            }

            if (!hasErrors) {
                Logger.log(LogLevel.SUCCESS,"Shop " + shop + " has no errors");            }
        }
    }
    public void checkerMessages(){
        // requireNonNull throws if the plugin jar has no messages.yml resource, so this method
        // then fails before touching the data folder copy.
        FileConfiguration internalConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("messages.yml"))));
        // Only top-level keys are compared, so a key present in both files is left alone even if
        // its nested content differs.
        Set<String> defaultKeys = internalConfig.getKeys(false);

        File pluginConfigFile = new File(plugin.getDataFolder(), "messages.yml");
        FileConfiguration pluginConfig = YamlConfiguration.loadConfiguration(pluginConfigFile);
        boolean messagesChanged = false;


        for (String key : defaultKeys) {
            if (!pluginConfig.contains(key)) {
                Logger.log(LogLevel.ERROR, "Message string not found for key: " + key + " (messages.yml)");
                // The bundled default value is copied as is under the same key.
                pluginConfig.set(key, internalConfig.get(key));
                Logger.log(LogLevel.INFO, "Added message string for key: " + key + " (messages.yml)");
                messagesChanged = true;
            }
        }
        // Saving only after an addition leaves an already complete file untouched on disk.
        if (messagesChanged) {
            try {
                pluginConfig.save(pluginConfigFile);
            } catch (IOException e) {
                // A failed save is printed rather than rethrown, so the caller carries on with the
                // unsaved in-memory additions lost.
                e.printStackTrace();
            }
        }
    }

}
