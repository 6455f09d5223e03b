/*
 * Paper plugin loader whose classpath callback adds nothing, so the plugin loads with only its
 * default classpath.
 */
package nortaza.anotherlevelshop.paper;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

import org.jetbrains.annotations.NotNull;

public class Loader implements PluginLoader {
    public Loader() {
    }

    @Override
    public void classloader(@NotNull PluginClasspathBuilder pluginClasspathBuilder) {

    }
}
