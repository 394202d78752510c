/*
 * At the end of every Camera.update, adds the current shake offsets to the yaw and pitch that
 * vanilla has just set.
 */
package name.modid.mixin.client;

import name.modid.kagune.CameraShakeManager;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraShakeMixin {

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Shadow
    public abstract float xRot();

    @Shadow
    public abstract float yRot();

    @Inject(method = "update", at = @At("TAIL"))
    private void ghoulcraft$applyCameraShake(DeltaTracker deltaTracker, CallbackInfo ci) {
        // Offsets are sampled at this frame's partial tick. When both are zero the rotation is
        // left alone. setRotation takes yaw first, then pitch.
        float delta = deltaTracker.getGameTimeDeltaPartialTick(false);
        float pitchOffset = CameraShakeManager.getPitchOffset(delta);
        float yawOffset = CameraShakeManager.getYawOffset(delta);
        if (pitchOffset != 0f || yawOffset != 0f) {
            setRotation(yRot() + yawOffset, xRot() + pitchOffset);
        }
    }
}
