// Stand-in for the Bukkit API: entity attributes.
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH }
