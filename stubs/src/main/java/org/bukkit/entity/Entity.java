// Stand-in for the Bukkit API: an entity in the world; every entity here is a living one.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds health, max health and potion effects that Bukkit keeps on LivingEntity, not on Entity.
 */
public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final Location location;
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20.0;
    private int fireTicks;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public int getEntityId() { return id; }

    public UUID getUniqueId() { return uniqueId; }

    public EntityType getType() { return type; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public int getFireTicks() { return fireTicks; }

    public void setFireTicks(int ticks) { fireTicks = ticks; }

    public double getHealth() { return health; }

    /**
     * Stores any value, unlike Bukkit, which throws IllegalArgumentException for health below zero
     * or above max health.
     */
    public void setHealth(double health) { this.health = health; }

    /** Only the max health attribute is kept. */
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }

    public void addPotionEffect(PotionEffect effect) { effects.put(effect.type(), effect); }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    public void remove() { getWorld().removeEntity(this); }
}
