// Stand-in for the Bukkit API: a zombie, with a custom name that can be shown above it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends Entity {
    private String customName;
    private boolean customNameVisible;

    public Zombie(Location location) { super(EntityType.ZOMBIE, location); }

    public String getCustomName() { return customName; }

    public void setCustomName(String name) { customName = name; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
}
