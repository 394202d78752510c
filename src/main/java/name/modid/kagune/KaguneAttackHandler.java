/*
 * Queues kagune basic-attack and ability hits as timed entries, each keyed by attacker UUID and an
 * absolute server tick, and resolves them later. The schedule methods read per-type tick-offset
 * tables from KaguneType and per-hit profiles, then add one PendingDamage per hit plus optional
 * sound entries. tick must run every server tick: it plays due sounds, then sends due hits to the
 * cone, front-and-back or 360-degree resolver named by each hit's mode. Each resolver skips a hit
 * whose attacker is offline or has no active kagune, and scales damage by the attacker's RC cells
 * at that moment. removePlayer clears a leaving player's queued entries.
 */
package name.modid.kagune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import name.modid.combat.CombatStunManager;
import name.modid.role.GhoulProgression;
import name.modid.role.GhoulRoleManager;
import name.modid.sound.ModSounds;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KaguneAttackHandler {

    private static final float DAMAGE = 8.0f;
    private static final float KNOCKBACK = 1.0f;
    private static final double RANGE = 4.0;

    public enum DamageMode { CONE_FRONT, AOE_360, FRONT_AND_BACK }

    private static final float ABILITY_DAMAGE = 8.0f;
    private static final float ABILITY_KNOCKBACK = 1.0f;

    private static final float BARRAGE_DAMAGE = 3.0f;
    private static final float FINISHER_DAMAGE = 15.0f;
    private static final float FINISHER_KNOCKBACK = 2.5f;
    /**
     * Offsets from the ability's start tick at which KANEKI4 ability 2 plays its attack sound
     * three times; they are independent of that ability's damage ticks.
     */
    private static final int[] KILL_SOUND_TICKS = {14, 32, 60};

    /**
     * Values for one basic-attack hit; knockback 0 with upwardKnockback above 0 selects the pure
     * vertical launch in applyDirectionalHit.
     */
    record AttackHitProfile(float damage, float knockback, float upwardKnockback, int stunTicks) {}

    /**
     * Values for one ability hit; cinematicUltimate routes the hit to an explicit target, and
     * ultimateFinisher enables the instant-kill check.
     */
    record AbilityHitProfile(
        float damage,
        float knockback,
        DamageMode mode,
        double range,
        int stunTicks,
        boolean cinematicUltimate,
        boolean ultimateFinisher
    ) {}

    /**
     * A queued hit whose triggerTick is an absolute server tick; explicitTargetId is non-null only
     * for KANEKI4 cinematic ultimate hits given a target.
     */
    private record PendingDamage(UUID attackerId, long triggerTick, float damage, float knockback, DamageMode mode, double range, float upwardKnockback, int stunTicks, UUID explicitTargetId, boolean cinematicUltimate, boolean ultimateFinisher) {}

    private static final List<PendingDamage> pendingDamage = new ArrayList<>();

    private record PendingSound(UUID playerId, long triggerTick, SoundEvent sound) {}
    private static final List<PendingSound> pendingSounds = new ArrayList<>();

    /**
     * Queues one front-cone hit per offset in attackDamageTicks[attackIndex]; offsets {5, 12}
     * scheduled at tick 100 fire at ticks 105 and 112. An out-of-range attackIndex queues nothing.
     */
    public static void scheduleAttackDamage(UUID attackerId, int attackIndex, long currentTick, KaguneType type) {
        int[][] damageTicks = type.attackDamageTicks;
        if (attackIndex < 0 || attackIndex >= damageTicks.length) return;
        for (int hitIndex = 0; hitIndex < damageTicks[attackIndex].length; hitIndex++) {
            int tickOffset = damageTicks[attackIndex][hitIndex];
            AttackHitProfile profile = attackHitProfile(type, attackIndex, hitIndex);
            pendingDamage.add(new PendingDamage(
                attackerId,
                currentTick + tickOffset,
                profile.damage(),
                profile.knockback(),
                DamageMode.CONE_FRONT,
                RANGE,
                profile.upwardKnockback(),
                profile.stunTicks(),
                null,
                false,
                false
            ));
        }
        // The sound is timed to the first hit; KANEKI4 attack 0 gets no sound, while every KAGUNE2
        // attack does.
        if (type == KaguneType.KANEKI4 && attackIndex != 0) {
            int firstDamageTick = damageTicks[attackIndex][0];
            pendingSounds.add(new PendingSound(attackerId, currentTick + firstDamageTick, ModSounds.KAGUNE_ATTACK));
        } else if (type == KaguneType.KAGUNE2) {
            int firstDamageTick = damageTicks[attackIndex][0];
            pendingSounds.add(new PendingSound(attackerId, currentTick + firstDamageTick, ModSounds.KAGUNE_ATTACK));
        }
    }

    public static void scheduleAbilityDamage(UUID attackerId, int abilityIndex, long currentTick, KaguneType type) {
        scheduleAbilityDamage(attackerId, abilityIndex, currentTick, type, null);
    }

    /**
     * Only KANEKI4 and KAGUNE2 queue anything here; other types fall through with nothing
     * scheduled. The explicit target is kept only on hits whose profile is cinematicUltimate, so
     * every other hit resolves through the cone search.
     */
    public static void scheduleAbilityDamage(UUID attackerId, int abilityIndex, long currentTick, KaguneType type, UUID explicitTargetId) {
        int[][] abilityDamageTicks = type.abilityDamageTicks;
        if (abilityIndex < 0 || abilityIndex >= abilityDamageTicks.length) return;
        int[] ticks = abilityDamageTicks[abilityIndex];

        if (type == KaguneType.KANEKI4) {
            for (int i = 0; i < ticks.length; i++) {
                AbilityHitProfile profile = abilityHitProfile(type, abilityIndex, i);
                UUID targetId = profile.cinematicUltimate() ? explicitTargetId : null;
                pendingDamage.add(new PendingDamage(
                    attackerId,
                    currentTick + ticks[i],
                    profile.damage(),
                    profile.knockback(),
                    profile.mode(),
                    profile.range(),
                    0f,
                    profile.stunTicks(),
                    targetId,
                    profile.cinematicUltimate(),
                    profile.ultimateFinisher()
                ));
            }

            if (abilityIndex == 2) {
                for (int soundTick : KILL_SOUND_TICKS) {
                    pendingSounds.add(new PendingSound(attackerId, currentTick + soundTick, ModSounds.KAGUNE_ATTACK));
                }
            }
        } else if (type == KaguneType.KAGUNE2) {
            for (int i = 0; i < ticks.length; i++) {
                AbilityHitProfile profile = abilityHitProfile(type, abilityIndex, i);
                pendingDamage.add(new PendingDamage(
                    attackerId,
                    currentTick + ticks[i],
                    profile.damage(),
                    profile.knockback(),
                    profile.mode(),
                    profile.range(),
                    0f,
                    profile.stunTicks(),
                    null,
                    false,
                    false
                ));
            }
            // Guards the ticks[0] read so an ability with an empty tick table queues no sound.
            if (ticks.length > 0) {
                pendingSounds.add(new PendingSound(attackerId, currentTick + ticks[0], ModSounds.KAGUNE_ATTACK));
            }
        }
    }

    /**
     * Uses >= rather than == so an entry whose trigger tick has already passed still fires, once,
     * on the next call. Sounds are handled before damage within the same tick, and entries are
     * removed through the iterator while it traverses the list.
     */
    public static void tick(MinecraftServer server) {
        long currentTick = server.getTickCount();

        // Process pending sound effects
        if (!pendingSounds.isEmpty()) {
            Iterator<PendingSound> soundIt = pendingSounds.iterator();
            while (soundIt.hasNext()) {
                PendingSound ps = soundIt.next();
                if (currentTick >= ps.triggerTick()) {
                    ServerPlayer player = server.getPlayerList().getPlayer(ps.playerId());
                    // A sound whose player has gone offline is dropped without playing.
                    if (player != null) {
                        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            ps.sound(), SoundSource.PLAYERS, 1.0f, randomPitch());
                    }
                    soundIt.remove();
                }
            }
        }

        // Process pending damage
        if (!pendingDamage.isEmpty()) {
            Iterator<PendingDamage> it = pendingDamage.iterator();
            while (it.hasNext()) {
                PendingDamage pd = it.next();
                // A due hit is removed whether or not it found a target, so each entry resolves at
                // most once.
                if (currentTick >= pd.triggerTick()) {
                    switch (pd.mode()) {
                        case CONE_FRONT -> dealDamage(server, pd);
                        case FRONT_AND_BACK -> dealDamageFrontBack(server, pd);
                        case AOE_360 -> dealDamageAoE(server, pd);
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * Front-cone resolver: collects living entities within range, then hits those in front of the
     * look direction, or only the explicit target for a cinematic ultimate hit.
     */
    private static void dealDamage(MinecraftServer server, PendingDamage pending) {
        UUID attackerId = pending.attackerId();
        ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
        if (attacker == null) return;
        if (!KaguneManager.isKaguneActive(attackerId)) return;

        // The box is inflated by the range and the distance filter then trims its corners, leaving
        // a sphere around the attacker.
        AABB hitBox = attacker.getBoundingBox().inflate(pending.range());
        List<Entity> nearby = attacker.level().getEntities(attacker, hitBox,
            e -> e != attacker
                && e instanceof LivingEntity
                && e.distanceTo(attacker) <= pending.range());

        Vec3 look = attacker.getLookAngle().normalize();
        float scaledDamage = scaledDamage(server, attacker, pending.damage());

        // The selected target is looked up in the attacker's level by UUID rather than taken from
        // the nearby list, so range and facing do not limit it; the early return means a missing
        // target never falls back to the cone.
        if (pending.cinematicUltimate() && pending.explicitTargetId() != null) {
            Entity selected = attacker.level().getEntity(pending.explicitTargetId());
            if (selected instanceof LivingEntity living
                && selected != attacker
                && shouldHitDirectionalTarget(pending.explicitTargetId(), selected.getUUID(), 0.0)) {
                applyDirectionalHit(server, attacker, living, pending, scaledDamage);
            }
            return;
        }

        for (Entity target : nearby) {
            Vec3 toTarget = target.position().subtract(attacker.position()).normalize();
            // Both vectors are unit length, so the dot is the cosine of the angle to the target; a
            // target straight ahead gives 1 and is hit, one directly behind gives -1 and is
            // skipped.
            double dot = look.dot(toTarget);
            if (shouldHitDirectionalTarget(null, target.getUUID(), dot)) {
                applyDirectionalHit(server, attacker, (LivingEntity) target, pending, scaledDamage);
            }
        }
    }

    /**
     * Captures the target's motion before hurt so a vertical launch builds on the velocity the
     * target had before this hit. invulnerableTime is reset so closely spaced hits each deal
     * damage instead of being absorbed by invulnerability frames.
     */
    private static void applyDirectionalHit(MinecraftServer server, ServerPlayer attacker, LivingEntity target, PendingDamage pending, float scaledDamage) {
        Vec3 movementBeforeHit = target.getDeltaMovement();
        target.invulnerableTime = 0;
        // A qualifying finisher deals 100 times the target's max health, e.g. 2000 against a
        // 20-health player, instead of the scaled damage.
        if (pending.ultimateFinisher()
            && shouldUltimateKill(server, attacker, target)) {
            target.hurt(attacker.damageSources().playerAttack(attacker), target.getMaxHealth() * 100.0f);
        } else {
            target.hurt(attacker.damageSources().playerAttack(attacker), scaledDamage);
        }
        if (pending.stunTicks() > 0) {
            CombatStunManager.stun(target, server.getTickCount(), pending.stunTicks());
        }
        // With upward force and no horizontal force the velocity is replaced by a purely vertical
        // one, cancelling horizontal motion; otherwise knockback pushes the target away from the
        // attacker and any upward force is added on top.
        if (pending.upwardKnockback() > 0.0f && pending.knockback() == 0.0f) {
            target.setDeltaMovement(verticalLaunchVelocity(movementBeforeHit, pending.upwardKnockback()));
        } else if (pending.knockback() > 0.0f || pending.upwardKnockback() > 0.0f) {
            double dx = attacker.getX() - target.getX();
            double dz = attacker.getZ() - target.getZ();
            if (pending.knockback() > 0.0f) {
                target.knockback(pending.knockback(), dx, dz, attacker.damageSources().playerAttack(attacker), 0);
            }
            if (pending.upwardKnockback() > 0.0f) {
                target.setDeltaMovement(target.getDeltaMovement().add(0.0, pending.upwardKnockback(), 0.0));
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a null type or an index outside attackDamageTicks.
     * Damage is always DAMAGE; only knockback, upward launch and stun vary by type and attack.
     */
    static AttackHitProfile attackHitProfile(KaguneType type, int attackIndex, int hitIndex) {
        if (type == null
            || attackIndex < 0
            || attackIndex >= type.attackDamageTicks.length
            || hitIndex < 0
            || hitIndex >= type.attackDamageTicks[attackIndex].length) {
            throw new IllegalArgumentException("Invalid kagune attack hit");
        }

        float knockback = KNOCKBACK;
        float upwardKnockback = 0f;
        int stunTicks = 0;

        if (type == KaguneType.KAGUNE2 && attackIndex == 2) {
            knockback = 0f;
            upwardKnockback = 0.33f;
        }
        // KAGUNE2 attack 3 stuns for 10 ticks with no knockback.
        if (type == KaguneType.KAGUNE2 && attackIndex == 3) {
            stunTicks = 10;
            knockback = 0f;
        }
        // KANEKI4 attack 4's first hit stuns until the second hit lands, at least 1 tick, so this
        // attack's table needs at least two offsets; offsets {6, 14} give an 8-tick stun. Later
        // hits carry ABILITY_KNOCKBACK.
        if (type == KaguneType.KANEKI4 && attackIndex == 4) {
            int[] hitTicks = type.attackDamageTicks[attackIndex];
            boolean firstHit = hitIndex == 0;
            stunTicks = firstHit ? Math.max(1, hitTicks[1] - hitTicks[0]) : 0;
            knockback = firstHit ? 0f : ABILITY_KNOCKBACK;
        }

        return new AttackHitProfile(DAMAGE, knockback, upwardKnockback, stunTicks);
    }

    /**
     * Keeps only upward prior motion, clamping falling speed to zero, and adds the strength: y =
     * -0.2 with 0.33 gives 0.33, y = 0.1 gives 0.43. Throws on null motion or non-positive
     * strength.
     */
    static Vec3 verticalLaunchVelocity(Vec3 movementBeforeHit, float upwardKnockback) {
        if (movementBeforeHit == null || upwardKnockback <= 0.0f) {
            throw new IllegalArgumentException("Vertical launch requires positive strength and prior movement");
        }
        return new Vec3(0.0, Math.max(0.0, movementBeforeHit.y) + upwardKnockback, 0.0);
    }

    /**
     * 360-degree resolver: every living entity within range is hit with no facing check; stun,
     * upward launch and the ultimate flags of the entry are not applied in this mode.
     */
    private static void dealDamageAoE(MinecraftServer server, PendingDamage pending) {
        UUID attackerId = pending.attackerId();
        ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
        if (attacker == null) return;
        if (!KaguneManager.isKaguneActive(attackerId)) return;

        AABB hitBox = attacker.getBoundingBox().inflate(pending.range());
        List<Entity> nearby = attacker.level().getEntities(attacker, hitBox,
            e -> e != attacker
                && e instanceof LivingEntity
                && e.distanceTo(attacker) <= pending.range());

        float scaledDamage = scaledDamage(server, attacker, pending.damage());
        for (Entity target : nearby) {
            target.invulnerableTime = 0;
            target.hurt(attacker.damageSources().playerAttack(attacker), scaledDamage);
            if (target instanceof LivingEntity le) {
                double dx = attacker.getX() - target.getX();
                double dz = attacker.getZ() - target.getZ();
                le.knockback(pending.knockback(), dx, dz, attacker.damageSources().playerAttack(attacker), 0);
            }
        }
    }

    /** Per-ability hit metadata. abilityFinisherIndex[i] gives the final hit index for ability i. */
    static AbilityHitProfile abilityHitProfile(KaguneType type, int abilityIndex, int hitIndex) {
        if (type == null
            || abilityIndex < 0
            || abilityIndex >= type.abilityDamageTicks.length
            || hitIndex < 0
            || hitIndex >= type.abilityDamageTicks[abilityIndex].length) {
            throw new IllegalArgumentException("Invalid kagune ability hit");
        }

        // A hit is the finisher when its index equals the type's abilityFinisherIndex entry for
        // that ability.
        int finisherIdx = type.abilityFinisherIndex[abilityIndex];
        boolean finisher = hitIndex == finisherIdx;
        // For KANEKI4 every hit is a range-4 cone. Ability 0 is a barrage of 3-damage hits with no
        // knockback, other abilities deal 8 with knockback 1, and any finisher deals 15 (with
        // knockback 2.5 outside the barrage). Ability 1's first hit stuns for the rest of the
        // ability's duration, e.g. duration 40 with the hit at tick 10 gives 30. Only ability 2's
        // finisher is marked as an ultimate finisher.
        if (type == KaguneType.KANEKI4) {
            boolean barrage = abilityIndex == 0;
            boolean ultimate = abilityIndex == 2;
            float damage = barrage ? (finisher ? FINISHER_DAMAGE : BARRAGE_DAMAGE) : (finisher ? FINISHER_DAMAGE : ABILITY_DAMAGE);
            float knockback = barrage ? 0f : (finisher ? FINISHER_KNOCKBACK : ABILITY_KNOCKBACK);
            int stunTicks = abilityIndex == 1 && hitIndex == 0
                ? Math.max(1, type.abilityDurationTicks[abilityIndex] - type.abilityDamageTicks[abilityIndex][hitIndex])
                : 0;
            return new AbilityHitProfile(damage, knockback, DamageMode.CONE_FRONT, RANGE, stunTicks, ultimate, ultimate && finisher);
        }

        // For other types, ability 0 is a range-4 cone, ability 1 a range-6 sphere with no
        // finisher variant, and ability 2 or any higher index a range-6 sphere whose finisher
        // deals 15 with knockback 2.5.
        if (abilityIndex == 0) {
            return new AbilityHitProfile(ABILITY_DAMAGE, ABILITY_KNOCKBACK, DamageMode.CONE_FRONT, RANGE, 0, false, false);
        }
        if (abilityIndex == 1) {
            return new AbilityHitProfile(ABILITY_DAMAGE, ABILITY_KNOCKBACK, DamageMode.AOE_360, 6.0, 0, false, false);
        }
        return new AbilityHitProfile(finisher ? FINISHER_DAMAGE : ABILITY_DAMAGE, finisher ? FINISHER_KNOCKBACK : ABILITY_KNOCKBACK, DamageMode.AOE_360, 6.0, 0, false, false);
    }

    /**
     * With an explicit target only a matching UUID qualifies and lookDot is ignored; without one,
     * any candidate with a positive dot (less than 90 degrees off the look direction) qualifies.
     */
    static boolean shouldHitDirectionalTarget(UUID explicitTargetId, UUID candidateId, double lookDot) {
        return explicitTargetId != null ? explicitTargetId.equals(candidateId) : lookDot > 0.0;
    }

    private static void dealDamageFrontBack(MinecraftServer server, PendingDamage pending) {
        UUID attackerId = pending.attackerId();
        ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
        if (attacker == null) return;
        if (!KaguneManager.isKaguneActive(attackerId)) return;

        AABB hitBox = attacker.getBoundingBox().inflate(pending.range());
        List<Entity> nearby = attacker.level().getEntities(attacker, hitBox,
            e -> e != attacker
                && e instanceof LivingEntity
                && e.distanceTo(attacker) <= pending.range());

        Vec3 look = attacker.getLookAngle().normalize();
        float scaledDamage = scaledDamage(server, attacker, pending.damage());
        for (Entity target : nearby) {
            Vec3 toTarget = target.position().subtract(attacker.position()).normalize();
            double dot = look.dot(toTarget);
            // Any nonzero dot passes, so targets in front and behind are hit alike; only those
            // exactly perpendicular to the look direction, with dot 0, are skipped.
            if (Math.abs(dot) > 0.0) {
                target.invulnerableTime = 0;
                target.hurt(attacker.damageSources().playerAttack(attacker), scaledDamage);
                if (target instanceof LivingEntity le) {
                    double dx = attacker.getX() - target.getX();
                    double dz = attacker.getZ() - target.getZ();
                    le.knockback(pending.knockback(), dx, dz, attacker.damageSources().playerAttack(attacker), 0);
                }
            }
        }
    }

    /**
     * Only player targets qualify: the target must be a ghoul with no more RC cells than the
     * attacker, so equal counts still allow the kill.
     */
    private static boolean shouldUltimateKill(MinecraftServer server, ServerPlayer attacker, LivingEntity target) {
        if (!(target instanceof ServerPlayer targetPlayer)) return false;
        GhoulRoleManager manager = GhoulRoleManager.get(server);
        return manager.isGhoul(targetPlayer.getUUID())
            && manager.getRcCells(attacker.getUUID()) >= manager.getRcCells(targetPlayer.getUUID());
    }

    /**
     * Multiplies the base damage by the progression multiplier for the cell count; a multiplier of
     * 1.5 would turn an 8-point hit into 12.
     */
    static float scaledDamage(float baseDamage, int rcCells) {
        return baseDamage * GhoulProgression.kaguneDamageMultiplier(rcCells);
    }

    /**
     * Cells are read when the hit resolves, not when it was scheduled, so changes in between
     * affect the damage.
     */
    private static float scaledDamage(MinecraftServer server, ServerPlayer attacker, float baseDamage) {
        int rcCells = GhoulRoleManager.get(server).getRcCells(attacker.getUUID());
        return scaledDamage(baseDamage, rcCells);
    }

    /**
     * Removes only entries where the player is the attacker or sound owner; hits aimed at this
     * player by others stay queued.
     */
    public static void removePlayer(UUID playerId) {
        pendingDamage.removeIf(pd -> pd.attackerId().equals(playerId));
        pendingSounds.removeIf(ps -> ps.playerId().equals(playerId));
    }

    /**
     * Pitch falls uniformly in [0.9, 1.1) so repeated attack sounds vary slightly.
     */
    private static float randomPitch() {
        return 0.9f + ThreadLocalRandom.current().nextFloat() * 0.2f;
    }
}
