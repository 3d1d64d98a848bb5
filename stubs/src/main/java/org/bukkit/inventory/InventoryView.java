// Stand-in for the Bukkit API: a chest as one player has it open.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) { this.top = top; }

    public Inventory getTopInventory() { return top; }

    public String getTitle() { return top.title; }
}
