// Stand-in for the Bukkit API: a player's held item and the items they carry.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {
    private final List<ItemStack> contents = new ArrayList<>();
    private ItemStack mainHand = new ItemStack(Material.AIR);

    public ItemStack getItemInMainHand() { return mainHand; }

    public void setItemInMainHand(ItemStack item) { mainHand = item; }

    public void addItem(ItemStack... items) { contents.addAll(List.of(items)); }

    public List<ItemStack> getContents() { return contents; }
}
