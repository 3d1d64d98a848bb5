// Stand-in for the Bukkit API: handler priorities, called in this order.
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGHEST }
