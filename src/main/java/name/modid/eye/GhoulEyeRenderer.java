package name.modid.eye;

import com.geckolib.renderer.GeoObjectRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * One instance is held by each render layer and reused for every player it draws.
 */
public final class GhoulEyeRenderer extends GeoObjectRenderer<GhoulEyeAnimatable, Void, GeoRenderState> {
    /**
     * Only a default-constructed camera state is ever passed, and it is never updated here.
     */
    private static final CameraRenderState CAMERA_STATE = new CameraRenderState();
    /** Head bone of the eye geo; hidden so only the eyes are drawn over the vanilla head. */
    private static final String SOURCE_HEAD_BONE = "bb_main";

    public GhoulEyeRenderer() {
        super(new GhoulEyeModel());
    }

    public void submit(
            GhoulEyeAnimatable animatable,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            float partialTick
    ) {
        // Tell the model which animatable is being rendered so it picks the right geo.
        GhoulEyeModel.setLastAnimatable(animatable);

        // ifPresent leaves geo without the head bone unchanged. Skipping that bone hides the head
        // cube while its child eye bones still draw.
        performRenderPass(
                animatable,
                null,
                poseStack,
                submitNodeCollector,
                CAMERA_STATE,
                packedLight,
                partialTick,
                (renderPassInfo, boneSnapshots) ->
                        boneSnapshots.ifPresent(SOURCE_HEAD_BONE, snapshot -> snapshot.skipRender(true))
        );
    }

    static boolean isSourceHeadBone(String boneName) {
        return SOURCE_HEAD_BONE.equals(boneName);
    }

    // Leaves the pose stack exactly as the render layer set it up.
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {}

}
