/*
 * Blanks the local player's movement input after KeyboardInput reads the keys each tick. This
 * happens while the player's slash is active, while the player is grabbed, or while it is stunned
 * at the current game time.
 */
package name.modid.mixin.client;

import name.modid.combat.CombatStunClient;
import name.modid.kagune.KaguneAnimatable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extends ClientInput so that the hook can write the inherited keyPresses and moveVector fields.
 */
@Mixin(KeyboardInput.class)
public abstract class SlashStunMoveMixin extends ClientInput {

    @Inject(method = "tick", at = @At("TAIL"))
    private void ghoulcraft$preventMoveDuringCinematic(CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(player.getUUID());
        boolean locked = animatable != null && animatable.isSlashActive();
        // The checks stop at the first reason found. The stun check needs a level to read the game
        // time.
        if (!locked) {
            locked = KaguneAnimatable.isPlayerGrabbed(player.getUUID());
        }
        if (!locked && player.level() != null) {
            locked = CombatStunClient.isStunned(player.level().getGameTime());
        }
        if (!locked) return;
        // Overwriting at TAIL replaces what tick just read, so no key press or movement reaches
        // the player this tick.
        keyPresses = Input.EMPTY;
        moveVector = Vec2.ZERO;
    }
}
