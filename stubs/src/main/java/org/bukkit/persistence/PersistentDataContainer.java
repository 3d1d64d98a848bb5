// Stand-in for the Bukkit API: values kept on an item under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) { return type.type().isInstance(values.get(key)); }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public String toString() { return values.toString(); }
}
