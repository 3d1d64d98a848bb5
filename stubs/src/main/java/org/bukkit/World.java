// Stand-in for the Bukkit API: the one world, its entities and the items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Holds the only world here, and unlike Bukkit's World interface it keeps its entities and drops
 * in plain lists.
 */
public class World {
    public record Drop(Location location, ItemStack item) {}

    final List<Entity> entities = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();

    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Drop> getDrops() { return drops; }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Only zombies spawn here. */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Builds a Zombie whatever type is asked, where Bukkit spawns the requested type; a
        // non-zombie class throws ClassCastException.
        T entity = type.cast(new Zombie(location.clone()));
        entities.add(entity);
        Bukkit.getPluginManager().callEvent(new EntitySpawnEvent(entity));
        return entity;
    }

    public void dropItemNaturally(Location location, ItemStack item) { drops.add(new Drop(location, item)); }
}
