// Stand-in for the Paper API's PluginBootstrap: a paper-plugin.yml bootstrapper, called before the plugin is created.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {
    void bootstrap(PluginProviderContext context);
}
