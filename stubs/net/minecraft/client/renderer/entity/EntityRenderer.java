// Stand-in for Minecraft's EntityRenderer: the cull test (SlashCullingFixMixin hooks shouldRender).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T, S> {
    private static final double MAX_DISTANCE = 64.0;

    /** Drawn when within 64 blocks of the camera and inside the frustum. */
    public boolean shouldRender(Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        double dx = entity.getX() - camX;
        double dy = entity.getY() - camY;
        double dz = entity.getZ() - camZ;
        if (dx * dx + dy * dy + dz * dz >= MAX_DISTANCE * MAX_DISTANCE) return false;
        return frustum.isVisible(entity.position());
    }
}
