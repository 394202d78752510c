/*
 * Adds the kagune model to each avatar render. submit reads the player's UUID from the Fabric
 * render-state data, skips invisible players and the local player in first person, and gets the
 * animatable from resolveAnimatable. resolveAnimatable matches the animatable to KaguneManager's
 * active flag and the client-side kagune type. submit then moves the pose into the model's frame,
 * hands off to KaguneObjectRenderer, and converts the recorded root translation into the world
 * offset that KaguneRootTransforms.apply reads.
 */
package name.modid.kagune;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import name.modid.client.GhoulCraftRenderStateData;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * 喰種カグネ用の {@link RenderLayer} 実装。
 * カグネ発動中（または解除アニメーション中）のプレイヤーに {@link KaguneObjectRenderer} でカグネモデルを描画する。
 * 不可視のプレイヤーと一人称視点の自分には描画しない。
 */
public final class KaguneRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    private static final float MODEL_Z_OFFSET = 0.1f;

    private final KaguneObjectRenderer renderer = new KaguneObjectRenderer();

    public KaguneRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       int light, AvatarRenderState renderState, float yRot, float xRot) {
        FabricRenderState fabricRenderState = renderState;
        UUID playerId = fabricRenderState.getData(GhoulCraftRenderStateData.PLAYER_UUID);
        // Without a UUID in the render state there is no player to match, so nothing is drawn.
        if (playerId == null || renderState.isInvisible) {
            return;
        }

        // 一人称視点ではカグネモデルを描画しない
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && playerId.equals(mc.player.getUUID())) {
            if (mc.options.getCameraType().isFirstPerson()) {
                return;
            }
        }

        KaguneAnimatable animatable = resolveAnimatable(playerId);
        if (animatable == null) return;

        // The body yaw is stored before rendering, so the animatable has this frame's facing.
        animatable.setBodyYawDegrees(renderState.bodyRot);

        // --- カグネモデルの座標系へ変換 ---
        poseStack.pushPose();
        poseStack.translate(0.0, KaguneFirstPersonTransforms.MODEL_ORIGIN_Y, 0.0);
        // Scaling by -1 on X and Y flips the pose into the model's axes; the Z shift after it is
        // applied in this flipped frame.
        poseStack.scale(-1.0f, -1.0f, 1.0f);

        // Z軸方向にずらす
        poseStack.translate(0, 0, MODEL_Z_OFFSET);
        float partialTick = fabricRenderState.getDataOrDefault(GhoulCraftRenderStateData.PARTIAL_TICK, 0f);
        renderer.submit(animatable, poseStack, submitNodeCollector, light, partialTick);

        poseStack.popPose();
        // This call comes after renderer.submit, whose pass callback records the root bone
        // translation that updateWorldOffset reads.
        updateWorldOffset(animatable, renderState.bodyRot);
    }

    /** アクション中のみ、ルート骨の移動を体の向きに基づいてワールドオフセットへ変換する。 */
    static void updateWorldOffset(KaguneAnimatable animatable, float currentBodyYaw) {
        // Outside actions the offset is cleared, so a finished action leaves no displacement
        // behind.
        if (!animatable.isPerformingAction()) {
            animatable.setWorldOffset(0, 0, 0);
            return;
        }
        // During a slash the yaw saved at its start is used, so the offset does not swing as the
        // body turns.
        float lockedBodyYaw = animatable.isSlashActive()
                ? animatable.getSlashStartBodyYaw() : currentBodyYaw;
        float[] offset = KaguneRootTransforms.toWorldOffset(
                animatable.getAbilityRootPosX(), animatable.getAbilityRootPosY(),
                animatable.getAbilityRootPosZ(), lockedBodyYaw);
        animatable.setWorldOffset(offset[0], offset[1], offset[2]);
    }

    static KaguneAnimatable resolveAnimatable(UUID playerId) {
        // When the kagune is off, an existing animatable is switched to DEACTIVATING and kept
        // until its deactivation finishes, then removed; a null result means nothing is drawn.
        boolean kaguneActive = KaguneManager.isKaguneActive(playerId);
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(playerId);
        if (!kaguneActive) {
            if (animatable == null) return null;
            if (animatable.getState() != KaguneAnimatable.State.DEACTIVATING) animatable.startDeactivating();
            if (animatable.isDeactivationFinished()) {
                KaguneAnimatable.removeAnimatable(playerId);
                return null;
            }
            return animatable;
        }

        KaguneType kType = GhoulRoleClient.getKaguneType(playerId);
        // A missing client-side type falls back to KANEKI4, and a change of type replaces the
        // animatable with a new one.
        if (kType == null) kType = KaguneType.KANEKI4;
        if (animatable == null || animatable.getKaguneType() != kType) {
            animatable = new KaguneAnimatable(kType);
            KaguneAnimatable.putAnimatable(playerId, animatable);
        }
        // Pending attack and ability requests are polled once per call and offered to the
        // animatable, attack first.
        Integer pendingAttack = KaguneAnimatable.pollPendingAttack(playerId);
        if (pendingAttack != null) animatable.tryStartAttack(pendingAttack);
        Integer pendingAbility = KaguneAnimatable.pollPendingAbility(playerId);
        if (pendingAbility != null) animatable.tryStartAbility(pendingAbility);
        return animatable;
    }
}
