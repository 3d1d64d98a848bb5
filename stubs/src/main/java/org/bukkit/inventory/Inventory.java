// Stand-in for the Bukkit API: a chest inventory with a title, printed as its title and "SLOT ITEM" lines.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("chest \"" + title + "\"");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) s.append("\n  ").append(slot).append(' ').append(items[slot]);
        }
        return s.toString();
    }
}
