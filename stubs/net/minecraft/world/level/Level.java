// Stand-in for Minecraft's Level: only what GhoulCraft and the host call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    protected long gameTime;
    private final List<Entity> entities = new ArrayList<>();

    public long getGameTime() {
        return gameTime;
    }

    /** Host. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public abstract boolean isClientSide();

    /** Host: the live list of entities in this level. */
    public List<Entity> entities() {
        return entities;
    }

    /** Entities other than except whose box intersects box and that pass filter. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
}
