/*
 * Enables the plugin by creating its event, command and file managers, logging the server and
 * plugin versions, and then loading files, registering commands and registering events, in that
 * order. It starts bStats metrics with a version pie chart, and any failure there is only logged.
 * Last, it looks up a Vault economy provider and disables itself if none is found. The running
 * instance and the economy are held in static fields so other classes can reach them through
 * static getters.
 */
package nortaza.anotherlevelshop;

import nortaza.anotherlevelshop.utility.CommandManager;
import nortaza.anotherlevelshop.utility.EventManager;
import nortaza.anotherlevelshop.utility.FileManager;
import nortaza.anotherlevelshop.utility.LogLevel;
import nortaza.anotherlevelshop.utility.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("ALL")
public final class Main extends JavaPlugin {

    static Main instance;
    EventManager eventManager;
    CommandManager commandManager;
    FileManager fileManager;
    private static Economy econ = null;

    PluginDescriptionFile pdf = this.getDescription();
    String version = pdf.getVersion();

    @Override
    public void onEnable() {

        // Set before the managers are built, so getInstance is usable from their constructors and
        // later calls.
        instance = this;
        eventManager = new EventManager();
        commandManager = new CommandManager();
        fileManager = new FileManager();

        Logger.log(LogLevel.INFO, "NortaZaShop has been enabled!");
        Logger.log(LogLevel.INFO, "Server version: " + getServerVersion());
        Logger.log(LogLevel.INFO, "Plugin version: " + this.version);

        fileManager.loadFiles();
        commandManager.registerCommands();
        eventManager.registerEvents();

        int pluginId = 18484;
        // The catch keeps a metrics failure from stopping enable.
        try {
            // Initialize Metrics
            Metrics metrics = new Metrics(this, pluginId);
            metrics.addCustomChart(new SimplePie("version", () -> version));

            Logger.log(LogLevel.SUCCESS, "Bstats Metrics loaded successfully.");

        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Something went wrong with Bstats Metrics. " + e.getMessage());
        }


        // Files, commands and events are already registered by this point, even when the plugin is
        // then disabled.
        if(!setupEconomy()){
            Logger.log(LogLevel.ERROR, "Vault not found! Disabling plugin...");
            this.getServer().getPluginManager().disablePlugin(this);
        }else {
            Logger.log(LogLevel.INFO, "Vault Hook found!");
        }
    }

    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        // Stays null until a provider is found, so getEconomy returns null before that.
        econ = rsp.getProvider();
        return true;
    }

    public static Economy getEconomy() {
        return econ;
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    public static Main getInstance() {
        return instance;
    }

    public String getServerVersion() {
        String serverVersion = Bukkit.getServer().getClass().getPackage().getName();
        // Keeps the last package segment, so a package ending in ".v1_20_R1" gives "v1_20_R1", and
        // a name with no dot is returned whole.
        serverVersion = serverVersion.substring(serverVersion.lastIndexOf(".") + 1);
        return serverVersion;
    }

    public ServerType getServerType() {
        try {
            // Paper is detected by whether this class can be loaded; any other server is reported
            // as Spigot.
            Class.forName("com.destroystokyo.paper.PaperConfig");
            return ServerType.PAPER;
        } catch (ClassNotFoundException e) {
            return ServerType.SPIGOT;
        }
    }

    public enum ServerType {
        PAPER,
        SPIGOT
    }

}
