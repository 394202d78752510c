package name.modid.eye;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import name.modid.client.GhoulCraftRenderStateData;
import name.modid.kagune.KaguneManager;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.joml.Quaternionf;

/**
 * Player render layer that places the ghoul eye overlay at the actual rendered head position.
 *
 * <p>The pose stack already mirrors vanilla player layers: it is in character/model coordinates,
 * translated to the body origin, and rotated by the current body yaw. This layer only adds the
 * animated head transform and the eye geometry offset, so no separate entity yaw is needed and
 * the head/eyes cannot invert while the body turns.
 */
public final class GhoulEyeRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final GhoulEyeRenderer renderer = new GhoulEyeRenderer();

    public GhoulEyeRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderLayerParent) {
        super(renderLayerParent);
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            AvatarRenderState renderState,
            float yRot,
            float xRot
    ) {
        FabricRenderState fabricRenderState = renderState;
        UUID playerId = fabricRenderState.getData(GhoulCraftRenderStateData.PLAYER_UUID);
        // For an invisible player, or one with no UUID data, the animatable is left untouched, so
        // its lifecycle pauses until they are drawn again.
        if (playerId == null || renderState.isInvisible) return;

        // Eye variant for this player; negative when the player has none.
        int variant = GhoulRoleClient.getEyeVariant(playerId);

        // Kagune state is the lifecycle authority; on deactivation the animation plays in reverse.
        boolean active = variant >= 0 && KaguneManager.isKaguneActive(playerId);
        // The existing entry is fetched first so that a player who is no longer active can still
        // play the reverse animation.
        GhoulEyeAnimatable animatable = GhoulEyeAnimatable.get(playerId);
        if (active) {
            // This may replace the stored instance if the eye variant has changed since last
            // frame.
            animatable = GhoulEyeAnimatable.getOrCreate(playerId, variant);
            animatable.setKaguneActive(true);
        } else if (animatable != null) {
            // Losing the kagune, or the variant turning negative, starts the reverse animation
            // instead of hiding at once.
            animatable.setKaguneActive(false);
        }
        if (animatable == null || !animatable.shouldRender()) {
            // A hidden entry is dropped, so the next activation creates a new animatable that
            // starts from the first frame.
            if (animatable != null) GhoulEyeAnimatable.remove(playerId);
            return;
        }

        // Every transform below is undone by popPose, so later player layers see the pose stack
        // unchanged.
        poseStack.pushPose();

        PlayerModel playerModel = this.getParentModel();
        // Follow the exact vanilla head chain.
        poseStack.translate(playerModel.head.x / 16.0F, playerModel.head.y / 16.0F, playerModel.head.z / 16.0F);
        // Rotation is applied in Z, Y, X order, the same order vanilla model parts use.
        poseStack.mulPose(new Quaternionf().rotationZYX(playerModel.head.zRot, playerModel.head.yRot, playerModel.head.xRot));

        // Align the GeckoLib root with vanilla's head cube before applying animation bone offsets.
        poseStack.translate(0.0, 1.501, 0.0);
        // Negating both X and Y is a 180° turn about Z. Handedness is kept because two axes flip.
        poseStack.scale(-1.0F, -1.0F, 1.0F);

        // Use the shared render-state partial tick so interpolation matches vanilla layers.
        float partialTick = fabricRenderState.getDataOrDefault(GhoulCraftRenderStateData.PARTIAL_TICK, 0.0f);
        renderer.submit(animatable, poseStack, submitNodeCollector, packedLight, partialTick);

        poseStack.popPose();
    }
}
