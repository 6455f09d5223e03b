/*
 * Implements Paper's plugin bootstrap hook, which runs early during plugin loading, but performs
 * no work.
 */
package nortaza.anotherlevelshop.paper;

import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.bootstrap.PluginProviderContext;

import org.jetbrains.annotations.NotNull;

public class Bootstrapper implements PluginBootstrap {
    /**
     * Empty body, so nothing is registered or configured during the bootstrap phase.
     */
    @Override
    public void bootstrap(@NotNull PluginProviderContext pluginProviderContext) {}
}
