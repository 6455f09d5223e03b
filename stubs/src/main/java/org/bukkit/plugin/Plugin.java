// Stand-in for the Bukkit API's Plugin: a loaded plugin as the server and bStats see it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}
