// Stand-in for the Bukkit API: a key "namespace:key" for persistent data.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    @Override
    public String toString() { return namespace + ":" + key; }
}
