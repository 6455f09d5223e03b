// Stand-in for the Bukkit API's JavaPlugin: the base of a plugin's main class, with its data folder,
// config.yml, the resources of its jar, its commands and its logger.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.*;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginClassLoader loader;
    private final File configFile;
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;
    private boolean enabled;

    public JavaPlugin() {
        if (!(getClass().getClassLoader() instanceof PluginClassLoader pluginLoader) || pluginLoader.plugin != null) {
            throw new IllegalStateException("JavaPlugin requires a new " + PluginClassLoader.class.getName());
        }
        loader = pluginLoader;
        loader.plugin = this;
        configFile = new File(loader.dataFolder, "config.yml");
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void flush() { }
            @Override public void close() { }
            @Override public void publish(LogRecord record) {
                getServer().getConsoleSender().sendMessage("[" + getName() + "] " + new SimpleFormatter().formatMessage(record)
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }
        });
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        if (!(clazz.getClassLoader() instanceof PluginClassLoader loader) || loader.plugin == null) {
            // When no plugin has been created yet, Bukkit throws IllegalStateException, not
            // IllegalArgumentException.
            throw new IllegalArgumentException(clazz + " is not a class of a created plugin");
        }
        return clazz.cast(loader.plugin);
    }

    @Override public final String getName() { return loader.description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return loader.description; }
    @Override public final File getDataFolder() { return loader.dataFolder; }
    @Override public Logger getLogger() { return logger; }
    public final Server getServer() { return loader.server; }
    @Override public final boolean isEnabled() { return enabled; }
    public void onEnable() { }
    public void onDisable() { }

    final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /** A command of plugin.yml that belongs to this plugin, or null. */
    public PluginCommand getCommand(String name) {
        // Only the plain name is looked up; Bukkit retries as "pluginname:name" when the plain
        // name belongs to another plugin.
        return getServer().getCommandMap().getCommand(name) instanceof PluginCommand command && command.getPlugin() == this
                ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8))
                    .getValues(false).forEach(config::addDefault);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.severe("Could not save config to " + configFile + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a resource of the plugin's jar into the data folder. */
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        File out = new File(getDataFolder(), path);
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }

    /** A resource of the plugin's own jar or classes folder, or null. */
    public InputStream getResource(String filename) {
        URL url = loader.findResource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
