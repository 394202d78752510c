// Stand-in for Minecraft's Mob: a plain mob with a no-AI flag and a navigation.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private boolean noAi;

    public Mob(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }
}
