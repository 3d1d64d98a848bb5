// Stand-in for the Bukkit API: a stack of one item type, with its meta once it is set.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** The meta set on this stack, or a new empty one that counts once it is set. */
    public ItemMeta getItemMeta() { return meta != null ? meta : new ItemMeta(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    @Override
    public String toString() { return type + (amount > 1 ? " x" + amount : "") + (meta != null ? meta : ""); }
}
