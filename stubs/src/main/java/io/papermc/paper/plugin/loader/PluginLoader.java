// Stand-in for the Paper API's PluginLoader: a paper-plugin.yml loader, asked for the plugin's class path first.
package io.papermc.paper.plugin.loader;

public interface PluginLoader {
    void classloader(PluginClasspathBuilder classpathBuilder);
}
