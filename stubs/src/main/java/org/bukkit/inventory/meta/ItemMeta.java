// Stand-in for the Bukkit API: an item's display name and persistent data.
package org.bukkit.inventory.meta;

import org.bukkit.ChatColor;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, whereas Bukkit's ItemMeta is an interface that the item factory creates.
 */
public class ItemMeta {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private String displayName;

    public boolean hasDisplayName() { return displayName != null; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public String toString() {
        return (displayName != null ? " \"" + ChatColor.stripColor(displayName) + "\"" : "") + (data.isEmpty() ? "" : " " + data);
    }
}
