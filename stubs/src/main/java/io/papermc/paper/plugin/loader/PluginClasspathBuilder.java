// Stand-in for the Paper API's PluginClasspathBuilder: where a loader adds libraries (the plugin adds none).
package io.papermc.paper.plugin.loader;

public interface PluginClasspathBuilder {
}
