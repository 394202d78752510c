// Stand-in for Minecraft's ItemStack: an item and a count; finishUsingItem is GhoulFoodMixin's target.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ItemStack {
    /** Host. */
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    /** Host. */
    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public boolean has(DataComponentType<?> type) {
        return type == DataComponents.FOOD && !isEmpty() && item.food != null;
    }

    /** A player finishing a food eats it and the stack shrinks by one. */
    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        if (has(DataComponents.FOOD) && entity instanceof Player player) {
            player.getFoodData().eat(item.food);
            count--;
        }
        return this;
    }
}
