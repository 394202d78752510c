/*
 * On the client, adds the local player's kagune model to each level render while the camera is in
 * first person. register hooks submit into the COLLECT_SUBMITS event; submit resolves the player's
 * animatable, gets a camera-relative position and an interpolated body yaw from
 * KaguneFirstPersonTransforms, and submits the model through one shared renderer inside a pushed
 * pose. The world offset is then updated from the same yaw. Runtime exceptions are logged rather
 * than rethrown, so a failure skips the kagune for that frame without stopping the render.
 */
package name.modid.kagune;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import name.modid.GhoulCraft;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;

public final class KaguneFirstPersonRenderer {
    private KaguneFirstPersonRenderer() {}

    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(KaguneFirstPersonRenderer::submit);
    }

    private static void submit(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null
            || minecraft.level == null
            || !minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }

        UUID playerId = minecraft.player.getUUID();
        boolean active = KaguneManager.isKaguneActive(playerId);
        KaguneAnimatable existing = KaguneAnimatable.getAnimatable(playerId);
        // The camera check has already passed, hence true; drawing continues while an animatable
        // still exists even after the kagune is no longer active.
        if (!shouldSubmit(true, active, existing != null)) {
            return;
        }

        KaguneAnimatable animatable = KaguneRenderLayer.resolveAnimatable(playerId);
        if (animatable == null) {
            return;
        }

        try {
            float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            var transform = KaguneFirstPersonTransforms.calculate(
                partialTick,
                minecraft.player.xOld,
                minecraft.player.yOld,
                minecraft.player.zOld,
                minecraft.player.getX(),
                minecraft.player.getY(),
                minecraft.player.getZ(),
                context.levelState().cameraRenderState.pos,
                minecraft.player.yBodyRotO,
                minecraft.player.yBodyRot
            );
            // The yaw is set on the animatable before submitting so its state matches the rotation
            // applied to the pose below.
            animatable.setBodyYawDegrees(transform.bodyYaw());

            PoseStack poseStack = context.poseStack();
            poseStack.pushPose();
            try {
                poseStack.translate(transform.x(), transform.y(), transform.z());
                // Turns the model by 180 minus the body yaw so it faces the way the body does.
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - transform.bodyYaw()));
                KaguneFirstPersonTransforms.applyModelAttachment(poseStack);

                int packedLight = minecraft.getEntityRenderDispatcher().getPackedLightCoords(minecraft.player, partialTick);
                RendererHolder.RENDERER.submit(animatable, poseStack, context.submitNodeCollector(), packedLight, partialTick);
            } finally {
                poseStack.popPose();
            }

            KaguneRenderLayer.updateWorldOffset(animatable, transform.bodyYaw());
        } catch (RuntimeException exception) {
            GhoulCraft.LOGGER.error("Error submitting first-person kagune for player {}", playerId, exception);
        }
    }

    /**
     * Requires first person, plus either an active kagune or an existing animatable.
     */
    static boolean shouldSubmit(boolean firstPerson, boolean active, boolean hasAnimatable) {
        return firstPerson && (active || hasAnimatable);
    }

    /**
     * Holder class so the renderer is constructed once, on first use, through JVM class
     * initialization.
     */
    private static final class RendererHolder {
        private static final KaguneObjectRenderer RENDERER = new KaguneObjectRenderer();
    }
}
