// Stand-in for Minecraft's AvatarRenderer: extracts and poses a player for its layers (AvatarRendererRenderStateMixin hooks it).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    /** The light value handed to layers: full bright. */
    private static final int LIGHT = 15728880;

    public AvatarRenderer() {
        super(new PlayerModel());
    }

    public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
        state.x = Mth.lerp(partialTick, avatar.xOld, avatar.getX());
        state.y = Mth.lerp(partialTick, avatar.yOld, avatar.getY());
        state.z = Mth.lerp(partialTick, avatar.zOld, avatar.getZ());
        // The stand-in world has no invisibility.
        state.isInvisible = false;
        state.bodyRot = Mth.rotLerp(partialTick, avatar.yBodyRotO, avatar.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, avatar.yHeadRotO, avatar.getYHeadRot());
        state.yRot = Mth.wrapDegrees(headYaw - state.bodyRot);
        state.xRot = avatar.getXRot();
    }

    public Vec3 getRenderOffset(AvatarRenderState state) {
        return Vec3.ZERO;
    }

    /** Turns the model to face the body yaw. */
    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
    }

    /**
     * Host: draws a player whose pose stack is already at its position relative to the camera: the body
     * turn, the flip into model space (upside down, 1.501 blocks up), the model's head pose, then each layer.
     */
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        setupRotations(state, poseStack, state.bodyRot, 1.0F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0, -1.501, 0.0);
        model.setupAnim(state);
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(poseStack, collector, LIGHT, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
    }
}
