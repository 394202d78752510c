/*
 * Registers the kagune and ghoul payloads with the network layer and answers three client requests
 * on the server. Each receiver moves its work onto the server thread and drops the request unless
 * the sender is a ghoul and passes the KaguneManager check for that action. It then changes
 * KaguneManager state, schedules damage through KaguneAttackHandler, plays sounds and broadcasts
 * the result to every online player. Toggle and ability requests lock features behind RC cell
 * counts from GhoulRoleManager. Attack and ability requests also share validatedKaguneType, so
 * they act only with an active kagune that matches the assigned type.
 */
package name.modid.network;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.role.GhoulProgression;
import name.modid.role.GhoulRoleEvents;
import name.modid.role.GhoulRoleManager;
import name.modid.sound.ModSounds;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Registers all custom network payloads and their server-side handlers.
 */
public class GhoulCraftNetworking {

    /**
     * Payload types are registered in each direction before the three receivers below that decode
     * them. Despite the name, this method also registers every clientbound payload listed here.
     */
    public static void registerC2SPackets() {
        // === Kagune Toggle ===
        PayloadTypeRegistry.serverboundPlay().register(
                KaguneToggleC2SPayload.TYPE, KaguneToggleC2SPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                KaguneToggleS2CPayload.TYPE, KaguneToggleS2CPayload.CODEC);

        // === Kagune Attack ===
        PayloadTypeRegistry.serverboundPlay().register(
                KaguneAttackC2SPayload.TYPE, KaguneAttackC2SPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                KaguneAttackS2CPayload.TYPE, KaguneAttackS2CPayload.CODEC);

        // === Kagune Ability ===
        PayloadTypeRegistry.serverboundPlay().register(
                KaguneAbilityC2SPayload.TYPE, KaguneAbilityC2SPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                KaguneAbilityS2CPayload.TYPE, KaguneAbilityS2CPayload.CODEC);

        // === Ghoul Role Sync ===
        PayloadTypeRegistry.clientboundPlay().register(
                GhoulRoleS2CPayload.TYPE, GhoulRoleS2CPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                GhoulEyeSyncS2CPayload.TYPE, GhoulEyeSyncS2CPayload.CODEC);

        // === Slash+Grab Animation ===
        PayloadTypeRegistry.clientboundPlay().register(
                SlashGrabS2CPayload.TYPE, SlashGrabS2CPayload.CODEC);

        // === Kagune Type Sync ===
        PayloadTypeRegistry.clientboundPlay().register(
                KaguneTypeSyncS2CPayload.TYPE, KaguneTypeSyncS2CPayload.CODEC);

        // === RC Cell Progress ===
        PayloadTypeRegistry.clientboundPlay().register(
                GhoulProgressS2CPayload.TYPE, GhoulProgressS2CPayload.CODEC);

        // === Server-authoritative ability cooldowns ===
        PayloadTypeRegistry.clientboundPlay().register(
                KaguneCooldownS2CPayload.TYPE, KaguneCooldownS2CPayload.CODEC);

        // === Combat Stun ===
        PayloadTypeRegistry.clientboundPlay().register(
                CombatStunS2CPayload.TYPE, CombatStunS2CPayload.CODEC);

        // === Handle C2S Toggle Request ===
        ServerPlayNetworking.registerGlobalReceiver(KaguneToggleC2SPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            MinecraftServer server = player.level().getServer();
            // The receiver hands its work to the server thread with executeIfPossible, so manager
            // state is read and changed on the same thread that runs game ticks.
            server.executeIfPossible(() -> {
                if (!GhoulRoleManager.isGhoul(player)) return;

                UUID playerId = player.getUUID();
                // The tick is read once, so the state change started below is stamped with a
                // single time.
                long tick = server.getTickCount();

                // A refused toggle is dropped with no message, sound or broadcast.
                if (!KaguneManager.canToggle(playerId)) return;

                // The state before the toggle picks the direction: active starts deactivation and
                // inactive starts activation. The broadcast below sends the negation of this value
                // as the new state.
                boolean active = KaguneManager.isKaguneActive(playerId);
                // Only the activation branch fills this in with the resolved type name;
                // deactivation leaves it unchanged.
                String kaguneTypeName = "";

                if (active) {
                    KaguneManager.startDeactivating(playerId, tick);
                } else {
                    var ghoulMgr = GhoulRoleManager.get(server);
                    int rc = ghoulMgr.getRcCells(playerId);
                    // Activation is gated on RC cells. With 40 cells and a threshold of 100 the
                    // player sees "Kagune locked: 40/100 RC", and the method returns before any
                    // state change, sound or broadcast.
                    if (!GhoulProgression.isKaguneUnlocked(rc)) {
                        player.sendSystemMessage(
                                net.minecraft.network.chat.Component.literal(
                                        "Kagune locked: " + rc + "/" + GhoulProgression.KAGUNE_UNLOCK_RC + " RC"), true);
                        return;
                    }

                    // Resolve type from role manager, defaulting to KANEKI4
                    String storedType = ghoulMgr.getKaguneType(playerId);
                    // Two cases end at KANEKI4: no stored name, and a stored name that fromName
                    // cannot resolve. Either way, type is never null afterwards.
                    KaguneType type = storedType != null ? KaguneType.fromName(storedType) : KaguneType.KANEKI4;
                    if (type == null) type = KaguneType.KANEKI4;
                    kaguneTypeName = type.getName();

                    KaguneManager.startActivating(playerId, tick, type);
                    // Only activation calls revealActiveIdentity with the chosen type;
                    // deactivation does not.
                    GhoulRoleEvents.revealActiveIdentity(player, type);
                }

                // Play toggle sound
                SoundEvent sound = active ? ModSounds.KAGUNE_DISABLE : ModSounds.KAGUNE_ACTIVATE;
                // Passing null as the excluded player lets nearby players, the toggler included,
                // hear the sound.
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        sound, SoundSource.PLAYERS, 1.0f, randomPitch());

                // Broadcast to all connected players
                KaguneToggleS2CPayload response = new KaguneToggleS2CPayload(playerId, !active, kaguneTypeName);
                // Every online player gets the new state, not only those nearby, so all clients
                // agree on who has the kagune out.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    ServerPlayNetworking.send(p, response);
                }
            });
        });

        // === Handle C2S Attack Request ===
        ServerPlayNetworking.registerGlobalReceiver(KaguneAttackC2SPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            MinecraftServer server = player.level().getServer();
            server.executeIfPossible(() -> {
                if (!GhoulRoleManager.isGhoul(player)) return;

                UUID playerId = player.getUUID();
                // Like a non-ghoul sender, a refusal from canAttack drops the request silently.
                if (!KaguneManager.canAttack(playerId)) return;

                // Validate tentacle type
                KaguneType type = validatedKaguneType(player);
                // Null means there is no active kagune or it conflicts with the assigned type, so
                // attacks require an active kagune.
                if (type == null) return;

                long tick = server.getTickCount();
                // The server picks the attack index, which is why the client packet has no fields.
                // That one index drives the attack state, damage scheduling, the sound check and
                // the broadcast.
                int atkIdx = KaguneManager.pickNextAttack(playerId, type);
                KaguneManager.startAttacking(playerId, atkIdx, tick);

                // Schedule server-authoritative damage
                KaguneAttackHandler.scheduleAttackDamage(playerId, atkIdx, tick, type);

                // Special sound for KANEKI4 double attacks
                if (type == KaguneType.KANEKI4 && atkIdx == 4) {
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            ModSounds.KAGUNE_DOUBLEATTACK, SoundSource.PLAYERS, 1.0f, randomPitch());
                }

                // Broadcast attack animation
                KaguneAttackS2CPayload response = new KaguneAttackS2CPayload(playerId, atkIdx);
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    ServerPlayNetworking.send(p, response);
                }
            });
        });

        // === Handle C2S Ability Request ===
        ServerPlayNetworking.registerGlobalReceiver(KaguneAbilityC2SPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            MinecraftServer server = player.level().getServer();
            server.executeIfPossible(() -> {
                if (!GhoulRoleManager.isGhoul(player)) return;

                UUID playerId = player.getUUID();
                // The index comes straight from the client. The range check below stops it from
                // indexing abilityRequiredRc out of bounds: -1 or abilityCount itself returns
                // early.
                int abilIdx = payload.abilityIndex();

                if (!KaguneManager.canUseAbility(playerId)) return;

                // Validate tentacle type
                KaguneType type = validatedKaguneType(player);
                if (type == null) return;

                if (abilIdx < 0 || abilIdx >= type.abilityCount) return;

                // Check RC gate
                var ghoulMgr = GhoulRoleManager.get(server);
                int rc = ghoulMgr.getRcCells(playerId);
                // A locked ability reports its display name and required count, for example "Name
                // unlocks at 300 RC", and stops before the cooldown check.
                if (!GhoulProgression.isAbilityUnlocked(type, abilIdx, rc)) {
                    player.sendSystemMessage(
                            net.minecraft.network.chat.Component.literal(
                                    type.getAbilityDisplayName(abilIdx) + " unlocks at " +
                                    type.abilityRequiredRc[abilIdx] + " RC"), true);
                    return;
                }

                long tick = server.getTickCount();
                // On cooldown, only the caster gets a fresh cooldown payload built from the server
                // deadline, so their display matches the server. They also get a seconds message:
                // 30 ticks left gives 30 / 20.0 = 1.5, shown as "1.5s". Math.max keeps a passed
                // deadline from showing a negative time, and Locale.ROOT fixes the decimal point.
                if (!KaguneManager.isAbilityReady(playerId, abilIdx, tick)) {
                    long readyTick = KaguneManager.getAbilityReadyTick(playerId, abilIdx);
                    long remaining = Math.max(0L, readyTick - tick);
                    ServerPlayNetworking.send(player,
                            KaguneCooldownS2CPayload.fromServerDeadline(abilIdx, readyTick, tick));
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "Cooldown: " + String.format(java.util.Locale.ROOT, "%.1fs", remaining / 20.0)), true);
                    return;
                }

                // targetId is what clients see in the broadcast. selectedTargetId is what damage
                // scheduling receives, and it stays null for every ability except KANEKI4 index 2.
                UUID targetId = KaguneAbilityS2CPayload.NO_TARGET;
                UUID selectedTargetId = null;
                // KANEKI4 ability 2 needs a target at cast time. With none in range it returns
                // before startAbility, so no cooldown is spent.
                if (abilIdx == 2 && type == KaguneType.KANEKI4) {
                    selectedTargetId = findSlashTarget(player);
                    if (selectedTargetId.equals(KaguneAbilityS2CPayload.NO_TARGET)) {
                        return; // no target in range — don't consume cooldown
                    }
                    // Only a target that is an online player reaches the broadcast. A mob is still
                    // passed on as selectedTargetId for damage, but clients receive NO_TARGET.
                    if (server.getPlayerList().getPlayer(selectedTargetId) != null) {
                        targetId = selectedTargetId;
                    }
                }

                // startAbility can still refuse, and then nothing is sent or scheduled. After it
                // succeeds, the new ready tick is read back and sent only to the caster.
                if (!KaguneManager.startAbility(playerId, abilIdx, tick)) return;
                ServerPlayNetworking.send(player,
                        KaguneCooldownS2CPayload.fromServerDeadline(
                                abilIdx, KaguneManager.getAbilityReadyTick(playerId, abilIdx), tick));

                // Schedule server-authoritative damage
                KaguneAttackHandler.scheduleAbilityDamage(playerId, abilIdx, tick, type, selectedTargetId);

                // Store the slash target together with the attacker's position and rotation.
                if (abilIdx == 2 && type == KaguneType.KANEKI4
                        && !targetId.equals(KaguneAbilityS2CPayload.NO_TARGET)) {
                    // The slash target, with the attacker's position, body yaw and head yaw at
                    // cast time, is stored only for player targets; mob targets are not stored.
                    KaguneManager.setSlashTarget(playerId, targetId,
                            player.position(), player.getYRot(), player.getYHeadRot());
                }

                // Broadcast ability animation
                KaguneAbilityS2CPayload response = new KaguneAbilityS2CPayload(
                        playerId, abilIdx, targetId);
                // The ability animation goes to every online player with the same payload,
                // including the caster.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    ServerPlayNetworking.send(p, response);
                }
            });
        });
    }

    // ==================== HELPERS ====================

    /** Random pitch for variety. */
    private static float randomPitch() {
        // nextFloat lies in [0, 1), so the pitch falls in [0.9, 1.1) around normal pitch 1.0.
        return 0.9f + ThreadLocalRandom.current().nextFloat() * 0.2f;
    }

    /** Returns the player's current kagune type, or null if there is none or it differs from the assigned type. */
    private static KaguneType validatedKaguneType(ServerPlayer player) {
        UUID playerId = player.getUUID();
        KaguneType active = KaguneManager.getKaguneType(playerId);
        if (active == null) return null;
        String assignedName = GhoulRoleManager.get(player.level().getServer()).getKaguneType(playerId);
        KaguneType assigned = assignedName != null ? KaguneType.fromName(assignedName) : null;
        // The active type is rejected only on a real mismatch. When there is no assigned name, or
        // the name does not resolve, the active type is accepted. Active KANEKI4 with an assigned
        // name that resolves to another type returns null, and the request is dropped.
        if (assigned != null && assigned != active) return null;
        return active;
    }

    /**
     * Find the nearest living entity within ability hit range in front of the attacker.
     * Used to capture the arm-sweep impact target at cast time.
     */
    private static UUID findSlashTarget(ServerPlayer attacker) {
        double range = 4.0D;
        // The bounding box grown by 4 blocks is a coarse prefilter. The distanceTo check then
        // trims its corners to a 4-block radius between entity positions.
        net.minecraft.world.phys.AABB searchBox = attacker.getBoundingBox().inflate(range);
        java.util.List<net.minecraft.world.entity.Entity> nearby = attacker.level().getEntities(
                attacker, searchBox,
                e -> e != attacker && e instanceof net.minecraft.world.entity.LivingEntity
                        && e.distanceTo(attacker) <= range);

        net.minecraft.world.phys.Vec3 facing = attacker.getLookAngle().normalize();
        net.minecraft.world.entity.LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;

        for (net.minecraft.world.entity.Entity e : nearby) {
            net.minecraft.world.phys.Vec3 toTarget = e.position().subtract(attacker.position()).normalize();
            // For two unit vectors the dot product is the cosine of the angle between them. A
            // target straight ahead gives 1, one at the side gives 0, and one behind gives -1;
            // only values above 0 count.
            double dot = facing.dot(toTarget);
            // Only entities in front of the attacker
            if (dot > 0.0D) {
                double dist = e.distanceTo(attacker);
                // The comparison is strict, so among targets at equal distance the first one found
                // wins.
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = (net.minecraft.world.entity.LivingEntity) e;
                }
            }
        }

        // When nothing qualifies this returns NO_TARGET rather than null, and the caller tests for
        // that with equals.
        return closest != null ? closest.getUUID() : KaguneAbilityS2CPayload.NO_TARGET;
    }
}
