// Stand-in for Minecraft's Registries: only what GhoulCraft and the stand-ins use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;

public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM =
        ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "item"));
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE =
        ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "damage_type"));

    private Registries() {
    }
}
