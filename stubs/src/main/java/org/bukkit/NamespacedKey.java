// Stand-in for the Bukkit API's NamespacedKey: a plugin-scoped key for persistent data.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
        // Only the key is validated here; Bukkit's own constructor also checks the lowercased
        // plugin name as a namespace.
        if (!this.key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key);
    }

    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
