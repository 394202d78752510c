// Stand-in for Minecraft's EntityRenderDispatcher: only what GhoulCraft calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    /** Full block and sky light: the stand-in world has no light levels. */
    private static final int FULL_BRIGHT = 15728880;

    public <E extends Entity> int getPackedLightCoords(E entity, float partialTicks) {
        return FULL_BRIGHT;
    }
}
