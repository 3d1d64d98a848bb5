// Stand-in for the Bukkit API: one attribute of an entity, by its base value.
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double value) { baseValue = value; }
}
