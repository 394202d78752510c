/*
 * Defines three items and a creative tab listing them, then registers all four under the
 * ghoulcraft namespace. The items are built during class initialization with properties that
 * already carry their resource key, so register must use the same path for each item. The stack
 * predicates compare by item identity.
 */
package name.modid.item;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ModItems {
    /**
     * Human flesh and ghoul meat have the same food values: 8 nutrition and a 0.8 saturation
     * modifier.
     */
    public static final Item HUMAN_FLESH = new Item(itemProperties("human_flesh")
        .food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build()));

    public static final Item GHOUL_SHARD = new Item(itemProperties("ghoul_shard"));

    public static final Item GHOUL_MEAT = new Item(itemProperties("ghoul_meat")
        .food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build()));

    /**
     * The icon is given as a supplier, so the shard stack is only built when the tab requests its
     * icon.
     */
    public static final CreativeModeTab GHOULCRAFT_TAB = FabricCreativeModeTab.builder()
        .title(Component.literal("GhoulCraft"))
        .icon(() -> new ItemStack(GHOUL_SHARD))
        .displayItems((displayContext, entries) -> {
            entries.accept(HUMAN_FLESH);
            entries.accept(GHOUL_MEAT);
            entries.accept(GHOUL_SHARD);
        })
        .build();

    /**
     * Each path here must equal the one passed to itemProperties for that item, because the key
     * stored in its properties is built from that path.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, id("human_flesh"), HUMAN_FLESH);
        Registry.register(BuiltInRegistries.ITEM, id("ghoul_meat"), GHOUL_MEAT);
        Registry.register(BuiltInRegistries.ITEM, id("ghoul_shard"), GHOUL_SHARD);
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id("ghoulcraft_tab"), GHOULCRAFT_TAB);
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ghoulcraft", path);
    }

    private static ResourceKey<Item> itemKey(String path) {
        return ResourceKey.create(Registries.ITEM, id(path));
    }

    private static Item.Properties itemProperties(String path) {
        return new Item.Properties().setId(itemKey(path));
    }

    public static boolean isHumanFlesh(ItemStack stack) {
        return stack.getItem() == HUMAN_FLESH;
    }

    public static boolean isGhoulMeat(ItemStack stack) {
        return stack.getItem() == GHOUL_MEAT;
    }

    /**
     * True for human flesh or ghoul meat; ghoul shards and every other item give false.
     */
    public static boolean isGhoulFood(ItemStack stack) {
        return isHumanFlesh(stack) || isGhoulMeat(stack);
    }
}
