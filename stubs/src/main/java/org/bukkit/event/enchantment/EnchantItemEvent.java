// Stand-in for the Bukkit API: a player enchants an item for a cost in levels.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EnchantItemEvent extends Event {
    private final Player enchanter;
    private final int cost;

    public EnchantItemEvent(Player enchanter, int cost) {
        this.enchanter = enchanter;
        this.cost = cost;
    }

    public Player getEnchanter() { return enchanter; }

    public int getExpLevelCost() { return cost; }
}
