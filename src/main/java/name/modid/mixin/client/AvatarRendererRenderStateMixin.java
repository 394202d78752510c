/*
 * Places a player who is held by another player's slash at the attacker's grab point, and moves a
 * player's model with its own ability animation. extractRenderState writes the player's UUID and
 * the partial tick into the render state, plus an offset, body yaw and tilt while a grab holds.
 * getRenderOffset and the two setupRotations hooks read those values back later in the same frame.
 */
package name.modid.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import name.modid.client.GhoulCraftRenderStateData;
import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.KaguneRootTransforms;
import name.modid.kagune.SlashGrabTransforms;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AvatarRenderer.class)
public class AvatarRendererRenderStateMixin {

    /**
     * Runs after vanilla has filled the state. Non-player avatars get none of this data, so the
     * later hooks find null and do nothing.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void ghoulcraft$copyPlayerUuid(Avatar avatar, AvatarRenderState avatarRenderState, float partialTick, CallbackInfo ci) {
        if (!(avatar instanceof Player player)) return;
        UUID uuid = player.getUUID();
        avatarRenderState.setData(GhoulCraftRenderStateData.PLAYER_UUID, uuid);
        avatarRenderState.setData(GhoulCraftRenderStateData.PARTIAL_TICK, partialTick);
        // Cleared on every extraction so that a transform from an earlier frame cannot outlive the
        // grab. It is set again below only when every grab condition holds.
        avatarRenderState.setData(GhoulCraftRenderStateData.SLASH_GRAB_TRANSFORM, null);

        UUID attackerUuid = KaguneAnimatable.getGrabAttacker(uuid);
        if (attackerUuid == null) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Player grabAttacker = mc.level.getPlayerByUUID(attackerUuid);
        KaguneAnimatable attackerAnimatable = KaguneAnimatable.getAnimatable(attackerUuid);
        // The grab applies only while the attacker is loaded in the client level, has an
        // animatable and is still slashing. Otherwise the player renders normally.
        if (grabAttacker == null || attackerAnimatable == null || !attackerAnimatable.isSlashActive()) return;

        float slashBodyYaw = attackerAnimatable.getSlashStartBodyYaw();
        // The attacker's position is interpolated with the partial tick so it lines up with the
        // victim's render-state position, which is already interpolated. The slash's starting body
        // yaw and the attacker model's offsets then locate the grab point.
        var offset = SlashGrabTransforms.calculateGrabbedPlayerOffset(
                Mth.lerp(partialTick, grabAttacker.xOld, grabAttacker.getX()),
                Mth.lerp(partialTick, grabAttacker.yOld, grabAttacker.getY()),
                Mth.lerp(partialTick, grabAttacker.zOld, grabAttacker.getZ()),
                avatarRenderState.x, avatarRenderState.y, avatarRenderState.z,
                slashBodyYaw,
                attackerAnimatable.getSteveModelX(),
                attackerAnimatable.getSteveModelY(),
                attackerAnimatable.getSteveModelZ()
        );
        // The victim faces the attacker
        float victimBodyYaw = slashBodyYaw + 180.0F;

        // tiltX is taken from the attacker model's X rotation and is applied in radians by the
        // tilt hook.
        avatarRenderState.setData(
                GhoulCraftRenderStateData.SLASH_GRAB_TRANSFORM,
                new GhoulCraftRenderStateData.SlashGrabTransform(offset.x(), offset.y(), offset.z(),
                        victimBodyYaw, attackerAnimatable.getSteveRotX()));
        // Overrides the yaw values vanilla extracted, so the body faces the attacker and yRot is
        // reset to 0.
        avatarRenderState.bodyRot = victimBodyYaw;
        avatarRenderState.yRot = 0f;
    }

    /**
     * Adds the grab offset to the value vanilla returns, so any vanilla offset still applies. With
     * no transform, the vanilla value stands.
     */
    @Inject(method = "getRenderOffset(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void ghoulcraft$offsetGrabbedPlayer(AvatarRenderState avatarRenderState, CallbackInfoReturnable<Vec3> cir) {
        GhoulCraftRenderStateData.SlashGrabTransform transform = avatarRenderState.getData(GhoulCraftRenderStateData.SLASH_GRAB_TRANSFORM);
        if (transform == null) return;
        Vec3 vanillaOffset = cir.getReturnValue();
        cir.setReturnValue(vanillaOffset.add(transform.offsetX(), transform.offsetY(), transform.offsetZ()));
    }

    /**
     * Moves the player's model with the ability root motion, the same offset the third-person
     * camera follows. The pose here is still world-aligned, before the body yaw turn.
     */
    @Inject(method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;FF)V", at = @At("HEAD"))
    private void ghoulcraft$applyAbilityRootMotion(AvatarRenderState avatarRenderState, PoseStack poseStack, float bodyRot, float scale, CallbackInfo ci) {
        UUID uuid = avatarRenderState.getData(GhoulCraftRenderStateData.PLAYER_UUID);
        if (uuid == null) return;
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(uuid);
        // Players with no animatable or no action in progress keep their vanilla rotations.
        if (animatable == null || !animatable.isPerformingAction()) return;
        KaguneRootTransforms.apply(poseStack, animatable, bodyRot);
    }

    /**
     * Runs after the vanilla rotations, so the tilt turns the model about its own X axis. A zero
     * tilt skips the extra multiply.
     */
    @Inject(method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;FF)V", at = @At("TAIL"))
    private void ghoulcraft$applyGrabbedPlayerTilt(AvatarRenderState avatarRenderState, PoseStack poseStack, float bodyRot, float scale, CallbackInfo ci) {
        GhoulCraftRenderStateData.SlashGrabTransform transform = avatarRenderState.getData(GhoulCraftRenderStateData.SLASH_GRAB_TRANSFORM);
        if (transform == null || transform.tiltX() == 0f) return;
        poseStack.mulPose(Axis.XP.rotation(transform.tiltX()));
    }
}
