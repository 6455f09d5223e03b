// Stand-in for CraftBukkit's persistent data container: the typed values an item's meta keeps.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

final class Data implements PersistentDataContainer {
    final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("The key and the value cannot be null");
        }
        // The value is stored as given, with no toPrimitive step as in CraftBukkit, so this works
        // only for types such as INTEGER and STRING whose primitive and complex classes are the
        // same.
        values.put(key, type.getComplexType().cast(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag of " + key + " is not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    @Override public boolean equals(Object o) { return o instanceof Data other && values.equals(other.values); }
    @Override public int hashCode() { return values.hashCode(); }
}
