/*
 * Defines the typed keys used to attach extra data to Fabric render states: a player UUID, a
 * partial tick, and a slash-grab transform. The transform record bundles a position offset with a
 * body yaw and an X tilt so they travel as one value.
 */
package name.modid.client;

import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public final class GhoulCraftRenderStateData {
    public static final RenderStateDataKey<UUID> PLAYER_UUID =
        RenderStateDataKey.create(() -> "ghoulcraft:player_uuid");
    public static final RenderStateDataKey<Float> PARTIAL_TICK =
        RenderStateDataKey.create(() -> "ghoulcraft:partial_tick");

    public static final RenderStateDataKey<SlashGrabTransform> SLASH_GRAB_TRANSFORM =
        RenderStateDataKey.create(() -> "ghoulcraft:slash_grab_transform");

    private GhoulCraftRenderStateData() {
    }

    public record SlashGrabTransform(
        double offsetX,
        double offsetY,
        double offsetZ,
        float bodyYaw,
        float tiltX
    ) {
    }
}
