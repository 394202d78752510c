/*
 * Converts the kagune root bone's recorded motion into world-space movement relative to the
 * player's body yaw. toWorldOffset turns a model translation into a block offset, and apply moves
 * and rotates a pose by that offset.
 */
package name.modid.kagune;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

public final class KaguneRootTransforms {
    private KaguneRootTransforms() {}

    public static void apply(PoseStack pose, KaguneAnimatable animatable, float currentBodyYaw) {
        // ワールドオフセットを適用し、体の向きを基準にルート骨の回転を適用する
        pose.translate(animatable.getWorldOffsetX(), animatable.getWorldOffsetY(), animatable.getWorldOffsetZ());
        float lockedBodyYaw = animatable.isSlashActive()
                ? animatable.getSlashStartBodyYaw() : currentBodyYaw;
        float modelYaw = 180.0f - lockedBodyYaw;
        // The root rotations are placed between turning into the model's yaw and turning back, so
        // they act about axes that face the same way as the body.
        pose.mulPose(Axis.YP.rotationDegrees(modelYaw));
        pose.mulPose(Axis.ZP.rotation(animatable.getAbilityRootRotZ()));
        pose.mulPose(Axis.YP.rotation(animatable.getAbilityRootRotY()));
        pose.mulPose(Axis.XP.rotation(animatable.getAbilityRootRotX()));
        pose.mulPose(Axis.YP.rotationDegrees(-modelYaw));
    }

    public static float[] toWorldOffset(float localX, float localY, float localZ, float worldBodyYaw) {
        double yaw = Math.toRadians(180.0f - worldBodyYaw);
        float cos = (float) Math.cos(yaw);
        float sin = (float) Math.sin(yaw);
        // Model units are sixteenths of a block, and local X is mirrored. Example: local (0, 0,
        // 16) with body yaw 180 gives an angle of 0 and an offset of (0, 0, 1); with yaw 0 it
        // gives about (0, 0, -1).
        localX = -localX / 16.0f;
        localZ = localZ / 16.0f;
        return new float[]{localX * cos + localZ * sin, localY / 16.0f, -localX * sin + localZ * cos};
    }
}
