// Stand-in for the Bukkit API's PersistentDataType: the kinds of value persistent data holds (INTEGER, STRING).
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    final class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) { this.type = type; }
        @Override public Class<P> getPrimitiveType() { return type; }
        @Override public Class<P> getComplexType() { return type; }
    }
}
