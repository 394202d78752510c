/*
 * Acts at the end of Camera.update and moves only a detached camera that is following a player. A
 * grabbed player's camera is shifted by the gap between attacker and player, plus the attacker
 * model's offset turned into world space. That branch returns early, so ability offsets are never
 * added on top. Otherwise, an ability being played adds the animatable's world offset.
 */
package name.modid.mixin.client;

import java.util.UUID;

import name.modid.kagune.KaguneAnimatable;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies ability/grab world offsets to the detached camera so the third-person view
 * follows ability movement and stays with the attacker while being grabbed.
 */
@Mixin(Camera.class)
public abstract class CameraAbilityOffsetMixin {

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    @Shadow
    public abstract Vec3 position();

    @Shadow
    public abstract Entity entity();

    @Shadow
    public abstract boolean isDetached();

    @Shadow
    public abstract float getCameraEntityPartialTicks(DeltaTracker deltaTracker);

    @Inject(method = "update", at = @At("TAIL"))
    private void ghoulcraft$applyCameraAbilityOffset(DeltaTracker deltaTracker, CallbackInfo ci) {
        if (!isDetached()) return;
        Entity cameraEntity = entity();
        if (!(cameraEntity instanceof Player player)) return;
        // The camera entity's partial tick is used so the positions below match the interpolated
        // ones vanilla placed the camera from.
        float partialTick = getCameraEntityPartialTicks(deltaTracker);

        if (KaguneAnimatable.isPlayerGrabbed(player.getUUID())) {
            UUID attackerUuid = KaguneAnimatable.getGrabAttacker(player.getUUID());
            if (attackerUuid == null) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;
            Player attacker = mc.level.getPlayerByUUID(attackerUuid);
            KaguneAnimatable attackerAnimatable = KaguneAnimatable.getAnimatable(attackerUuid);
            if (attacker == null || attackerAnimatable == null) return;

            double attackerX = Mth.lerp(partialTick, attacker.xOld, attacker.getX());
            double attackerY = Mth.lerp(partialTick, attacker.yOld, attacker.getY());
            double attackerZ = Mth.lerp(partialTick, attacker.zOld, attacker.getZ());
            double playerX = Mth.lerp(partialTick, player.xOld, player.getX());
            double playerY = Mth.lerp(partialTick, player.yOld, player.getY());
            double playerZ = Mth.lerp(partialTick, player.zOld, player.getZ());

            // This gap moves the camera from the victim's interpolated position to the attacker's.
            double dx = attackerX - playerX;
            double dy = attackerY - playerY;
            double dz = attackerZ - playerZ;

            float bodyYaw = attackerAnimatable.getSlashStartBodyYaw();
            // Rotates the model offset about the vertical axis by 180 minus the slash's starting
            // yaw. At yaw 180 the angle is 0 (cos 1, sin 0), so the offset is used unchanged. At
            // yaw 0 the angle is pi, which gives world x = -ox and z = -oz.
            float yawRad = (float) Math.toRadians(180.0 - bodyYaw);
            float cos = Mth.cos(yawRad);
            float sin = Mth.sin(yawRad);
            float ox = attackerAnimatable.getSteveModelX();
            float oy = attackerAnimatable.getSteveModelY();
            float oz = attackerAnimatable.getSteveModelZ();
            double worldDx = ox * cos + oz * sin;
            double worldDy = oy;
            double worldDz = -ox * sin + oz * cos;

            dx += worldDx;
            dy += worldDy;
            dz += worldDz;

            Vec3 pos = position();
            // Adds the shift to where vanilla already put the camera, so the camera keeps its
            // vanilla distance and angle from the view.
            setPosition(pos.x + dx, pos.y + dy, pos.z + dz);
            return;
        }

        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(player.getUUID());
        if (animatable == null || !animatable.isPlayingAbility()) return;
        Vec3 pos = position();
        setPosition(pos.x + animatable.getWorldOffsetX(),
                pos.y + animatable.getWorldOffsetY(),
                pos.z + animatable.getWorldOffsetZ());
    }
}
