// Stand-in for the Bukkit API's PersistentDataContainer: typed values an item's meta keeps under plugin keys.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
