// Stand-in for the Bukkit API's ServicesManager: services (such as Vault's Economy) that plugins provide.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
