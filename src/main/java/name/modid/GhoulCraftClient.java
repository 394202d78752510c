package name.modid;

import name.modid.eye.GhoulEyeAnimatable;
import name.modid.eye.GhoulEyeRenderLayer;
import name.modid.hud.GhoulHud;
import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.KaguneFirstPersonRenderer;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KagunePlayerAnimator;
import name.modid.kagune.KaguneRenderLayer;
import name.modid.keybind.GhoulCraftKeybinds;
import name.modid.network.CombatStunS2CPayload;
import name.modid.network.GhoulEyeSyncS2CPayload;
import name.modid.network.GhoulProgressS2CPayload;
import name.modid.network.GhoulRoleS2CPayload;
import name.modid.network.KaguneAbilityS2CPayload;
import name.modid.network.KaguneAttackS2CPayload;
import name.modid.network.KaguneToggleS2CPayload;
import name.modid.network.KaguneTypeSyncS2CPayload;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Client entry point. Every receiver below runs its body through the client's execute, so handlers
 * touch client state on the client thread.
 */
public class GhoulCraftClient implements ClientModInitializer {

    // Tracks the player's original camera type before switching to third-person
    // during slash grab, so we can restore it after release.
    private static net.minecraft.client.CameraType savedCameraType = null;

    @Override
    public void onInitializeClient() {
        GhoulCraftKeybinds.register();
        GhoulHud.register();
        KagunePlayerAnimator.registerFactory();
        KagunePlayerAnimator.init();

        // Register all S2C network packet receivers
        registerS2CPackets();

        // Attach kagune and eye layers to all player renderers
        registerRenderLayers();

        // Tick camera shakes + enforce combat stun velocity lock
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Decay camera shakes
            name.modid.kagune.CameraShakeManager.tick();

            // Enforce combat stun: zero player velocity every tick so they cannot
            // slide during stun.
            if (client.player != null && client.level != null) {
                // Level game time is the same clock that stunFor is given when the stun packet
                // arrives, so the stun check compares like with like.
                long nowTick = client.level.getGameTime();
                if (name.modid.combat.CombatStunClient.isStunned(nowTick)) {
                    // Zeroed on every tick while stunned, because clearing velocity only once
                    // would let later input or knockback move the player again.
                    client.player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                }
            }
        });

        // Clear on disconnect
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> {
                    // Clears all per-player client caches, so no roles, grabs, animations, shakes,
                    // stuns or a grab's forced camera carry over to the next server joined.
                    if (savedCameraType != null) {
                        client.options.setCameraType(savedCameraType);
                        savedCameraType = null;
                    }
                    GhoulRoleClient.reset();
                    GhoulEyeAnimatable.clearAll();
                    KaguneManager.clearAll();
                    KaguneAnimatable.clearAll();
                    name.modid.kagune.CameraShakeManager.clearAll();
                    name.modid.combat.CombatStunClient.reset();
                });
    }

    // -------------------------------------------------------------------------
    // S2C packet receivers
    // -------------------------------------------------------------------------

    private void registerS2CPackets() {

        // Ghoul role assignment / reset
        ClientPlayNetworking.registerGlobalReceiver(GhoulRoleS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> GhoulRoleClient.setGhoul(payload.isGhoul())));

        // Combat stun
        ClientPlayNetworking.registerGlobalReceiver(CombatStunS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    net.minecraft.client.Minecraft mc = context.client();
                    // With no level loaded the stun is anchored at tick 0 rather than the current
                    // game time.
                    long now = mc.level != null ? mc.level.getGameTime() : 0L;
                    name.modid.combat.CombatStunClient.stunFor(now, payload.remainingTicks());
                }));

        // Kagune type assignment
        ClientPlayNetworking.registerGlobalReceiver(KaguneTypeSyncS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> GhoulRoleClient.setKaguneType(payload.playerId(), payload.kaguneType())));

        // Kagune toggle
        ClientPlayNetworking.registerGlobalReceiver(KaguneToggleS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    KaguneManager.setKaguneActive(payload.playerId(), payload.active());
                    // Sync kagune type from server — keeps client in sync even if kaguneType was not
                    // known yet when the player first joined.
                    if (payload.active() && !payload.kaguneType().isEmpty()) {
                        GhoulRoleClient.setKaguneType(payload.playerId(), payload.kaguneType());
                    }
                }));

        // Attack animations (all ghouls)
        ClientPlayNetworking.registerGlobalReceiver(KaguneAttackS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // Queued for any player named in the packet, not only the local one, so other
                    // players' kagune animate as well.
                    KaguneAnimatable.queueAttack(payload.playerId(), payload.attackIndex());
                    // Play the attack on the player model, defaulting to Kaneki 4
                    name.modid.kagune.KaguneType kaguneType =
                            GhoulRoleClient.getKaguneType(payload.playerId());
                    // The fallback keeps kaguneType non-null, so the timing table lookup below
                    // cannot fail on an unknown type.
                    if (kaguneType == null) kaguneType = name.modid.kagune.KaguneType.KANEKI4;
                    KagunePlayerAnimator.playAttack(
                            context.client(), payload.playerId(), payload.attackIndex(), kaguneType);
                    // Camera shake: only for the local player
                    net.minecraft.client.Minecraft mc = context.client();
                    if (mc.player != null && mc.player.getUUID().equals(payload.playerId())) {
                        int idx = payload.attackIndex();
                        // An out-of-range index from the server still plays the animation but
                        // schedules no shake.
                        if (idx >= 0 && idx < kaguneType.attackDamageTicks.length) {
                            name.modid.kagune.CameraShakeManager.scheduleShakes(kaguneType.attackDamageTicks[idx]);
                        }
                    }
                }));

        // Ability trigger animations (all ghouls)
        ClientPlayNetworking.registerGlobalReceiver(KaguneAbilityS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    KaguneAnimatable.queueAbility(payload.playerId(), payload.abilityIndex());
                    // Play the ability on the player model, defaulting to Kaneki 4
                    name.modid.kagune.KaguneType kaguneType =
                            GhoulRoleClient.getKaguneType(payload.playerId());
                    if (kaguneType == null) kaguneType = name.modid.kagune.KaguneType.KANEKI4;
                    KagunePlayerAnimator.playAbility(
                            context.client(), payload.playerId(), payload.abilityIndex(), kaguneType);
                    // Camera shake: only for the local player, using the per-ability timing table
                    net.minecraft.client.Minecraft mc = context.client();
                    if (mc.player != null && mc.player.getUUID().equals(payload.playerId())) {
                        int aidx = payload.abilityIndex();
                        if (aidx >= 0 && aidx < kaguneType.abilityDamageTicks.length) {
                            name.modid.kagune.CameraShakeManager.scheduleShakes(kaguneType.abilityDamageTicks[aidx]);
                        }
                    }
                    // For Kaneki 4 slash (ability index 2): register the grab on the client.
                    // Only fires when targetId is a real victim (not the NO_TARGET sentinel).
                    if (payload.abilityIndex() == 2
                            && kaguneType == name.modid.kagune.KaguneType.KANEKI4
                            && !payload.targetId().equals(
                                    KaguneAbilityS2CPayload.NO_TARGET)) {
                        // Store the victim on the attacker's animatable
                        var attackerAnimatable = KaguneAnimatable.getAnimatable(payload.playerId());
                        // The attacker may have no animatable yet. The victim-side grab below is
                        // still registered.
                        if (attackerAnimatable != null) {
                            attackerAnimatable.setSlashTargetId(payload.targetId());
                        }

                        KaguneAnimatable.addGrabbedPlayer(
                                payload.targetId(), payload.playerId());
                        // Victim arm-lock animation
                        KagunePlayerAnimator.playSlashVictim(context.client(), payload.targetId());
                        // Switch victim to third-person camera if they are the local player.
                        if (mc.player != null && mc.player.getUUID().equals(payload.targetId())) {
                            // The current camera is saved before switching, so the release packet
                            // can put it back. A grab that comes before the last one's release
                            // keeps the camera saved first.
                            if (savedCameraType == null) {
                                savedCameraType = mc.options.getCameraType();
                            }
                            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
                        }
                    }
                }));

        // Grab lifecycle — fired by server when the grab ends (natural expiry or death)
        ClientPlayNetworking.registerGlobalReceiver(
                name.modid.network.SlashGrabS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // A grabbed=true packet is ignored here, because grabs only start through the
                    // ability packet above.
                    if (!payload.grabbed()) {
                        KaguneAnimatable.removeGrabbedPlayer(payload.targetId());
                        // Stop the victim's lock-arm animation so idle pose is restored immediately.
                        KagunePlayerAnimator.stopAnimation(payload.targetId());
                        // Restore camera for the local player
                        net.minecraft.client.Minecraft mc = context.client();
                        // A null saved camera means this client never switched for the grab, so
                        // the camera is left as it is.
                        if (mc.player != null
                                && mc.player.getUUID().equals(payload.targetId())
                                && savedCameraType != null) {
                            mc.options.setCameraType(savedCameraType);
                            savedCameraType = null;
                        }
                    }
                }));

        // Eye variant sync
        ClientPlayNetworking.registerGlobalReceiver(GhoulEyeSyncS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    GhoulRoleClient.setEyeVariant(payload.playerId(), payload.eyeVariant());
                    // Clear any active animatable state when eye variant is reset.
                    if (payload.eyeVariant() < 0) GhoulEyeAnimatable.remove(payload.playerId());
                }));
    }

    // -------------------------------------------------------------------------
    // Attach render layers to AvatarRenderer (player + sub-types)
    // -------------------------------------------------------------------------

    private void registerRenderLayers() {
        // Attach layers to all player renderer variants via feature renderer callback.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    // The pattern match covers AvatarRenderer and its subclasses. Other living
                    // entity renderers get no layers.
                    if (entityRenderer instanceof AvatarRenderer<?> avatarRenderer) {
                        registerAvatarLayers(avatarRenderer, registrationHelper);
                    }
                });

        // Ghoul-only progress sync
        registerProgressReceiver();

        // Cooldown sync receiver
        registerCooldownReceiver();

        // First-person kagune arm renderer
        KaguneFirstPersonRenderer.register();
    }

    private void registerProgressReceiver() {
        ClientPlayNetworking.registerGlobalReceiver(GhoulProgressS2CPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> GhoulRoleClient.setRcCells(payload.rcCells()));
        });
    }

    private void registerCooldownReceiver() {
        ClientPlayNetworking.registerGlobalReceiver(
                name.modid.network.KaguneCooldownS2CPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    net.minecraft.client.Minecraft mc = context.client();
                    // The remaining ticks are paired with the local game time at receipt. With no
                    // level loaded that anchor is 0.
                    long now = mc.level != null ? mc.level.getGameTime() : 0L;
                    GhoulRoleClient.setAbilityCooldownRemaining(
                            payload.abilityIndex(), payload.remainingTicks(), now);
                }));
    }

    @SuppressWarnings("unchecked")
    private static void registerAvatarLayers(
            LivingEntityRenderer<?, ?, ?> entityRenderer,
            LivingEntityRenderLayerRegistrationCallback.RegistrationHelper helper) {
        // This cast is unchecked. It relies on AvatarRenderer pairing AvatarRenderState with
        // PlayerModel, which both layer constructors expect.
        RenderLayerParent<AvatarRenderState, PlayerModel> parent =
                (RenderLayerParent<AvatarRenderState, PlayerModel>) entityRenderer;

        helper.register(new KaguneRenderLayer(parent));
        helper.register(new GhoulEyeRenderLayer(parent));
    }
}
