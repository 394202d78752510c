/*
 * Draws a player's kagune with the GeckoLib object renderer and Kaneki4Model, hiding the parts of
 * the model that stand in for players. Inside each render pass it skips the player-rig bones, the
 * Steve victim rig and the helper bone, and it also hides the rock roots outside abilities. While
 * a slash is active it stores Steve's offset and rotation on the animatable. While an action runs
 * it stores the root bone's transform, then zeroes the root so the layer can apply that motion
 * separately.
 */
package name.modid.kagune;

import com.geckolib.renderer.GeoObjectRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * 喰種カグネの {@link GeoObjectRenderer} 派生。プレイヤーアバターに重ねて描画するため、
 * モデル内のプレイヤーリグ骨（{@link #PLAYER_RIG_BONES} / {@link #SECOND_PLAYER_RIG_BONES}）や
 * ヘルパー骨は描画せず、ルート骨 {@code bone} の移動・回転は記録したうえでリセットする。
 */
public final class KaguneObjectRenderer extends GeoObjectRenderer<KaguneAnimatable, Void, GeoRenderState> {
    /**
     * Passed to every render pass without being filled in, and shared by all instances.
     */
    private static final CameraRenderState CAMERA_STATE = new CameraRenderState();

    private static final Set<String> PLAYER_RIG_BONES = Set.of("LeftLeg", "RightLeg", "Body", "Head", "RightArm", "LeftArm");
    private static final Set<String> SECOND_PLAYER_RIG_BONES = Set.of("LeftLeg2", "RightLeg2", "Body2", "Head2", "RightArm2", "LeftArm2");
    private static final Set<String> ROCK_ROOT_BONES = Set.of("bone54", "bone58", "bone62", "bone66");

    private static final Set<String> SOURCE_HELPER_BONES = Set.of("bone71", "bubble_text", "bone70");
    private static final String ROOT_BONE = "bone";

    // 捕縛対象モデルのルート骨
    private static final String VICTIM_RIG_ROOT = "Steve";

    public KaguneObjectRenderer() {
        super(new Kaneki4Model());
    }

    @Override
    public void submit(KaguneAnimatable animatable, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       int packedLight, float partialTick) {
        Kaneki4Model.setLastAnimatable(animatable);
        // CAMERA_STATE は空のまま渡す
        performRenderPass(animatable, null, poseStack, submitNodeCollector, CAMERA_STATE, packedLight, partialTick, (renderPassInfo, boneSnapshots) -> {
            // プレイヤーリグ骨はカグネモデルでは描画しない
            PLAYER_RIG_BONES.forEach(name -> boneSnapshots.ifPresent(name, s -> s.skipRender(true)));
            // While an action runs, Body is also stripped of translation and rotation, not only
            // hidden.
            if (neutralizesPlayerRigTransform("Body", animatable.isPerformingAction())) {
                boneSnapshots.ifPresent("Body", s -> { s.skipRender(true); s.setTranslation(0, 0, 0); s.setRotation(0, 0, 0); });
            }
            SECOND_PLAYER_RIG_BONES.forEach(name -> boneSnapshots.ifPresent(name, s -> s.skipRender(true)));

            // Steve（捕縛対象モデル）は常時スキップする
            boneSnapshots.ifPresent(VICTIM_RIG_ROOT, s -> {
                // スラッシュ中はSteveのオフセットと回転を記録する
                if (animatable.isSlashActive()) {
                    // Steve's pivot and animated translation are read before the bone is hidden,
                    // and SlashGrabTransforms turns them into the offset stored on the animatable.
                    SlashGrabTransforms.ModelOffset offset = SlashGrabTransforms.calculateSteveModelOffset(
                            s.getBone().pivotX(), s.getBone().pivotY(), s.getBone().pivotZ(),
                            s.getTranslateX(), s.getTranslateY(), s.getTranslateZ());
                    animatable.setSteveModelOffset(offset.x(), offset.y(), offset.z());
                    animatable.setSteveRotation(s.getRotX(), s.getRotY(), s.getRotZ());
                }
                // Hiding the children as well removes the whole victim rig, not just its root.
                s.skipRender(true); s.skipChildrenRender(true);
            });

            // ヘルパー骨は常時スキップ
            boneSnapshots.ifPresent("bone71", s -> { s.skipRender(true); s.skipChildrenRender(true); });

            // 岩片ルートはアビリティ再生時のみ可視
            if (!animatable.isPlayingAbility()) {
                ROCK_ROOT_BONES.forEach(name -> boneSnapshots.ifPresent(name, s -> { s.skipRender(true); s.skipChildrenRender(true); }));
            }

            // ルート bone の移動・回転はアクション中に記録してからリセットし、ワールドオフセットとして別途適用する
            boneSnapshots.ifPresent(ROOT_BONE, s -> {
                if (animatable.isPerformingAction()) {
                    // The transform must be saved before the reset below; in the reverse order the
                    // animatable would always receive zeros.
                    animatable.saveAbilityRootTransform(
                            s.getTranslateX(), s.getTranslateY(), s.getTranslateZ(),
                            s.getRotX(), s.getRotY(), s.getRotZ());
                }
                // The reset runs even when no action is active, so the root bone itself never
                // moves or turns the drawn model.
                s.setTranslation(0, 0, 0);
                s.setRotation(0, 0, 0);
            });
        });
    }

    /**
     * True for any name in the player, second-player, helper or rock-root sets.
     */
    static boolean isSourceRigBone(String name) {
        return PLAYER_RIG_BONES.contains(name)
                || SECOND_PLAYER_RIG_BONES.contains(name)
                || SOURCE_HELPER_BONES.contains(name)
                || ROCK_ROOT_BONES.contains(name);
    }

    static boolean neutralizesPlayerRigTransform(String name, boolean performingAction) {
        return performingAction && "Body".equals(name);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        // No-op
    }

}
