// Stand-in for Minecraft's Player: only what GhoulCraft and the host call.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    private final FoodData foodData = new FoodData();

    public Player(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public FoodData getFoodData() {
        return foodData;
    }
}
