// Stand-in for the Vault plugin: present (and enabled) so that plugins find it by name.
package standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Poses as a Vault plugin that is always enabled, whereas a real Bukkit plugin's state changes
 * when it is disabled.
 */
final class Vault implements Plugin {
    private final StandInServer server;
    private final PluginDescriptionFile description = new PluginDescriptionFile("Vault", "1.7.3", "net.milkbowl.vault.Vault");

    Vault(StandInServer server) { this.server = server; }
    @Override public String getName() { return description.getName(); }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public File getDataFolder() { return server.runFolder().resolve("plugins/Vault").toFile(); }
    @Override public Logger getLogger() { return Logger.getLogger("Vault"); }
    @Override public boolean isEnabled() { return true; }
}
