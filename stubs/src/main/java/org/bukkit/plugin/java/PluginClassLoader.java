// Stand-in for the Bukkit API's PluginClassLoader (with JavaPluginLoader's part): loads one plugin from its jar
// or classes folder, looking there first, and on Spigot hides Paper's packages. It creates the plugin's main
// class, whose JavaPlugin constructor takes the description, data folder and server from it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    private final boolean hidePaper;
    Server server;
    PluginDescriptionFile description;
    File dataFolder;
    JavaPlugin plugin;

    public PluginClassLoader(Path pluginPath, ClassLoader parent, boolean hidePaper) throws IOException {
        super(new URL[] {pluginPath.toAbsolutePath().toUri().toURL()}, parent);
        this.hidePaper = hidePaper;
    }

    /**
     * This looks in the plugin's own jar before the parent, unlike Bukkit's loader, which asks the
     * parent first and then other plugins' loaders.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (hidePaper && (name.startsWith("com.destroystokyo.paper.") || name.startsWith("io.papermc.paper."))) {
            throw new ClassNotFoundException(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            if (found == null) {
                try {
                    found = findClass(name);
                } catch (ClassNotFoundException e) {
                    found = getParent().loadClass(name);
                }
            }
            if (resolve) {
                resolveClass(found);
            }
            return found;
        }
    }

    public JavaPlugin createPlugin(Server server, PluginDescriptionFile description, File dataFolder)
            throws ReflectiveOperationException {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        return Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
    }

    /** Enables (onEnable) or disables (onDisable) the plugin. */
    public void setEnabled(boolean enabled) { plugin.setEnabled(enabled); }
}
