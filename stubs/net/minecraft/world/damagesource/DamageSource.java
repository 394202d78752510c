// Stand-in for Minecraft's DamageSource: a damage type, the attacker and the weapon used.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity entity;
    private final ItemStack weapon;

    /** Host: entity and weapon may be null. */
    public DamageSource(ResourceKey<DamageType> type, Entity entity, ItemStack weapon) {
        this.type = type;
        this.entity = entity;
        this.weapon = weapon;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean is(ResourceKey<DamageType> type) {
        return this.type.equals(type);
    }

    public ItemStack getWeaponItem() {
        return weapon;
    }
}
