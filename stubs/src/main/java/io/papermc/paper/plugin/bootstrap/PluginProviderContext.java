// Stand-in for the Paper API's PluginProviderContext: what the server tells a bootstrapper (nothing the plugin reads).
package io.papermc.paper.plugin.bootstrap;

public interface PluginProviderContext {
}
