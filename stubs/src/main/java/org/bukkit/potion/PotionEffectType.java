// Stand-in for the Bukkit API: potion effect types.
package org.bukkit.potion;

public enum PotionEffectType {
    CONFUSION, DAMAGE_RESISTANCE, FIRE_RESISTANCE, INCREASE_DAMAGE, POISON, REGENERATION, SLOW, SPEED, WEAKNESS
}
