// Stand-in for the Bukkit API: the item types the plug-in names.
package org.bukkit;

import java.util.Arrays;
import java.util.Locale;

public enum Material {
    AIR, BARRIER, CHEST, DIAMOND, DIAMOND_SWORD, FIRE_CHARGE, GOLDEN_APPLE, LIME_DYE, LIME_WOOL, NETHERITE_SWORD, REDSTONE_BLOCK;

    /** The type with this name, "minecraft:" and case aside, spaces as underscores; null if there is none. */
    public static Material matchMaterial(String name) {
        String id = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        return Arrays.stream(values()).filter(m -> m.name().equals(id)).findFirst().orElse(null);
    }
}
