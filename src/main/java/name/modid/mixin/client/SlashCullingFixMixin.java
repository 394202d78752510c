/*
 * Before EntityRenderer.shouldRender runs its frustum test, reports as visible any grabbed player
 * and any player whose animatable is in the ATTACKING state. Any other entity falls through to the
 * vanilla test.
 */
package name.modid.mixin.client;

import java.util.UUID;

import name.modid.kagune.KaguneAnimatable;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public class SlashCullingFixMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void ghoulcraft$preventSlashCulling(
            Entity entity, Frustum frustum, double camX, double camY, double camZ,
            CallbackInfoReturnable<Boolean> cir) {
        if (!(entity instanceof Player player)) return;

        UUID uuid = player.getUUID();

        // Grabbed players are drawn offset toward their attacker, so their own bounds cannot
        // decide their visibility.
        if (KaguneAnimatable.isPlayerGrabbed(uuid)) {
            cir.setReturnValue(true);
            return;
        }

        KaguneAnimatable anim = KaguneAnimatable.getAnimatable(uuid);
        if (anim != null && anim.getState() == KaguneAnimatable.State.ATTACKING) {
            cir.setReturnValue(true);
        }
    }
}
