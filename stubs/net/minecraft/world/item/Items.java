// Stand-in host: the game's own items that the host verbs use, registered at bootstrap.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    public static final Item BREAD = register("bread",
        new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f).build()));
    /**
     * Plain items here, with no durability, stack limit or weapon stats, unlike Minecraft's sword,
     * trident and mace.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties());
    public static final Item TRIDENT = register("trident", new Item.Properties());
    public static final Item MACE = register("mace", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());

    private Items() {
    }

    /** Loading this class registers the items. */
    public static void bootstrap() {
    }

    private static Item register(String path, Item.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        return Registry.register(BuiltInRegistries.ITEM, id,
            new Item(properties.setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
