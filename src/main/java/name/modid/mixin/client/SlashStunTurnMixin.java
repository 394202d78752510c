/*
 * Freezes the local player's body yaw while its slash is active or while it is grabbed. At the end
 * of each LivingEntity tick, the first locked tick captures the yaw and every later locked tick
 * writes it back. When neither condition holds, the capture is released, so the next lock starts
 * from the current yaw.
 */
package name.modid.mixin.client;

import name.modid.kagune.KaguneAnimatable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class SlashStunTurnMixin {

    /**
     * These fields are static and shared by every entity. Only the local player gets past the
     * checks below, so only that player uses them.
     */
    @Unique
    private static float ghoulcraft$lockedYaw = 0f;
    @Unique
    private static boolean ghoulcraft$yawLocked = false;

    @Inject(method = "tick", at = @At("TAIL"))
    private void ghoulcraft$lockBodyYawDuringSlash(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (self != Minecraft.getInstance().player) return;

        boolean shouldLock = false;

        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(player.getUUID());
        if (animatable != null && animatable.isSlashActive()) {
            shouldLock = true;
        }

        if (KaguneAnimatable.isPlayerGrabbed(player.getUUID())) {
            shouldLock = true;
        }

        if (shouldLock) {
            if (!ghoulcraft$yawLocked) {
                ghoulcraft$lockedYaw = player.yBodyRot;
                ghoulcraft$yawLocked = true;
            }
            player.yBodyRot = ghoulcraft$lockedYaw;
            // Setting the previous-tick value as well keeps render interpolation between the two
            // values fixed on the locked yaw.
            player.yBodyRotO = ghoulcraft$lockedYaw;
        } else {
            ghoulcraft$yawLocked = false;
        }
    }
}
