// Stand-in for the Bukkit API: an entity is about to catch fire.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityCombustEvent extends EntityEvent {
    public EntityCombustEvent(Entity entity) { super(entity); }
}
