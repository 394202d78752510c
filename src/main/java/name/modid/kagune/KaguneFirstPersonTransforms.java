/*
 * Places the first-person kagune model relative to the camera. calculate interpolates the player's
 * position between the previous and current tick by the partial tick, subtracts the camera
 * position, and interpolates body yaw the short way around the circle. applyModelAttachment then
 * scales the pose to player render size and moves it to the model's origin.
 */
package name.modid.kagune;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class KaguneFirstPersonTransforms {
    static final float PLAYER_RENDER_SCALE = 0.9375F;
    static final double MODEL_ORIGIN_Y = 1.501;
    static final double MODEL_Z_OFFSET = 0.2;

    private KaguneFirstPersonTransforms() {
    }

    /**
     * Order matters: the origin offset is applied after scaling, so 1.501 becomes about 1.407
     * blocks, and the Z offset follows the X/Y flip.
     */
    static void applyModelAttachment(PoseStack poseStack) {
        poseStack.scale(PLAYER_RENDER_SCALE, PLAYER_RENDER_SCALE, PLAYER_RENDER_SCALE);
        poseStack.translate(0.0, MODEL_ORIGIN_Y, 0.0);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0, 0.0, MODEL_Z_OFFSET);
    }

    static Transform calculate(
        float partialTick,
        double oldX,
        double oldY,
        double oldZ,
        double x,
        double y,
        double z,
        Vec3 cameraPosition,
        float oldBodyYaw,
        float bodyYaw
    ) {
        // rotLerp takes the shorter arc, so yaw 350 to 10 at partial tick 0.5 gives 0 (or 360),
        // not 180.
        return new Transform(
            Mth.lerp(partialTick, oldX, x) - cameraPosition.x,
            Mth.lerp(partialTick, oldY, y) - cameraPosition.y,
            Mth.lerp(partialTick, oldZ, z) - cameraPosition.z,
            Mth.rotLerp(partialTick, oldBodyYaw, bodyYaw)
        );
    }

    record Transform(double x, double y, double z, float bodyYaw) {
    }
}
