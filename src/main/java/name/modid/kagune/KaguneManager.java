/*
 * Keeps the server's per-player kagune state in static concurrent maps keyed by UUID. It moves
 * each player through INACTIVE, ACTIVATING, IDLE, ATTACKING and DEACTIVATING. The start methods
 * succeed only from their allowed state and record the tick the new state began. tickStates must
 * then run every tick: it advances timed states using the durations from the player's KaguneType,
 * and it drops players whose deactivation has run out. A slash links an attacker to a grabbed
 * victim and saves the attacker's position and yaw. freezeGrabbedPlayers pins both players each
 * tick, and the slash ends when the attack times out, or on cancelSlashIfDead, forceReleaseSlash
 * or removePlayer.
 */
package name.modid.kagune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * サーバーサイドの喰種カグネ状態管理。
 * プレイヤーごとのカグネ発動状態、攻撃状態、スラッシュ状態を一元管理する。
 */
public class KaguneManager {

    // 内部ステートマシン
    public enum KaguneState {
        /**
         * A player with no entry in playerStates reads as INACTIVE through getState; removePlayer
         * returns a player to this state by deleting the entry rather than storing this value.
         */
        INACTIVE,     // 未発動
        ACTIVATING,   // 発動中
        IDLE,         // カグネ出現中
        ATTACKING,    // 攻撃中
        /**
         * isKaguneActive counts this state as inactive. Once deactivatingTicks pass (34 if no type
         * is recorded), tickStates removes all of the player's data except cooldowns.
         */
        DEACTIVATING  // 解除中
    }

    // プレイヤーごとの内部状態
    private static final Map<UUID, KaguneState> playerStates = new ConcurrentHashMap<>();
    // 現在の状態が始まった tick
    private static final Map<UUID, Long> stateStartTick = new ConcurrentHashMap<>();
    // 現在の攻撃インデックス
    private static final Map<UUID, Integer> currentAttackIndex = new ConcurrentHashMap<>();
    // 直前に使った攻撃インデックス（同じ攻撃を連続で出さない制御用）
    private static final Map<UUID, Integer> lastAttackIndex = new ConcurrentHashMap<>();
    // アビリティ再使用可能tick（index 0-2）
    private static final Map<UUID, long[]> abilityReadyTicks = new ConcurrentHashMap<>();
    // 攻撃 vs アビリティの区別
    private static final Map<UUID, ActionType> currentActionType = new ConcurrentHashMap<>();
    // プレイヤーごとのカグネ種別
    private static final Map<UUID, KaguneType> playerKaguneTypes = new ConcurrentHashMap<>();

    // スラッシュ中の攻撃者 → 被攻撃者
    private static final Map<UUID, UUID> slashTargets = new ConcurrentHashMap<>();
    // スラッシュで捕獲中のプレイヤー
    private static final Set<UUID> grabbedPlayers = ConcurrentHashMap.newKeySet();
    // スラッシュ開始時の攻撃者座標（位置固定用）
    private static final Map<UUID, Vec3> slashAttackerPositions = new ConcurrentHashMap<>();
    // スラッシュ開始時の攻撃者の向き: 攻撃者UUID → [bodyYaw, headYaw]
    private static final Map<UUID, float[]> slashAttackerRotations = new ConcurrentHashMap<>();

    /**
     * Chooses which duration table of the KaguneType tickStates reads for an ATTACKING player:
     * ATTACK uses attackDurationTicks, ABILITY uses abilityDurationTicks.
     */
    public enum ActionType { ATTACK, ABILITY }

    // ═══════════════════════════════════════════
    // 状態クエリ
    // ═══════════════════════════════════════════

    public static KaguneState getState(UUID playerId) {
        return playerStates.getOrDefault(playerId, KaguneState.INACTIVE);
    }

    public static boolean isKaguneActive(UUID playerId) {
        KaguneState s = getState(playerId);
        // ACTIVATING, IDLE and ATTACKING count as active, so activity starts with activation and
        // stops as soon as deactivation begins.
        return s != KaguneState.INACTIVE && s != KaguneState.DEACTIVATING;
    }

    public static KaguneType getKaguneType(UUID playerId) {
        // Returns null until startActivating has recorded a type, and again after removePlayer or
        // clearAll.
        return playerKaguneTypes.get(playerId);
    }

    public static void setKaguneActive(UUID playerId, boolean active) {
        // Only the state is written here. The start tick and type are left as they were, so
        // tickStates times the new state from whatever start tick is already stored, and skips the
        // player if none is.
        if (active) {
            playerStates.put(playerId, KaguneState.ACTIVATING);
        } else {
            KaguneState current = getState(playerId);
            // Turning off a player who is already INACTIVE stores nothing, so no entry is created
            // for them.
            if (current != KaguneState.INACTIVE) {
                playerStates.put(playerId, KaguneState.DEACTIVATING);
            }
        }
    }

    // ═══════════════════════════════════════════
    // トグル可否（ATTACKING/ACTIVATING/DEACTIVATING 中はロック）
    // ═══════════════════════════════════════════

    public static boolean canToggle(UUID playerId) {
        KaguneState s = getState(playerId);
        // Both toggle methods also check the exact source state, so this check only rules out the
        // in-between states; for example, startDeactivating still fails for an INACTIVE player.
        return s == KaguneState.INACTIVE || s == KaguneState.IDLE;
    }

    // ═══════════════════════════════════════════
    // 攻撃可能判定（IDLEでのみ可能）
    // ═══════════════════════════════════════════

    public static boolean canAttack(UUID playerId) {
        return getState(playerId) == KaguneState.IDLE;
    }

    // ═══════════════════════════════════════════
    // アビリティ可否（IDLE + クールダウンチェック）
    // ═══════════════════════════════════════════

    public static boolean canUseAbility(UUID playerId) {
        return getState(playerId) == KaguneState.IDLE;
    }

    public static boolean isAbilityReady(UUID playerId, int abilityIndex, long currentTick) {
        long[] ticks = abilityReadyTicks.get(playerId);
        // Valid indexes are 0 to 2 whatever the type's abilityCount, and a player with no cooldown
        // array yet has every ability ready. Example: a slot holding 1200 is ready at tick 1200
        // but not at 1199.
        return abilityIndex >= 0 && abilityIndex < 3
                && (ticks == null || currentTick >= ticks[abilityIndex]);
    }

    public static long getAbilityReadyTick(UUID playerId, int abilityIndex) {
        long[] ticks = abilityReadyTicks.get(playerId);
        // Returns 0 for a player without cooldowns or for an out-of-range index.
        return ticks != null && abilityIndex >= 0 && abilityIndex < ticks.length
                ? ticks[abilityIndex] : 0L;
    }

    // ═══════════════════════════════════════════
    // 状態遷移
    // ═══════════════════════════════════════════

    /** INACTIVE → ACTIVATING */
    public static boolean startActivating(UUID playerId, long currentTick, KaguneType kaguneType) {
        if (!canToggle(playerId)) return false;
        // canToggle lets IDLE through, so this second check is what restricts activation to
        // INACTIVE.
        if (getState(playerId) != KaguneState.INACTIVE) return false;
        playerStates.put(playerId, KaguneState.ACTIVATING);
        stateStartTick.put(playerId, currentTick);
        // The type stored here drives every later duration lookup, as well as the ability count
        // and cooldowns checked in startAbility.
        playerKaguneTypes.put(playerId, kaguneType);
        return true;
    }

    /**
     * IDLE → DEACTIVATING
     * ATTACKING 中の解除はブロック。
     */
    public static boolean startDeactivating(UUID playerId, long currentTick) {
        if (!canToggle(playerId)) return false;
        // Only IDLE may begin deactivating through this path; forceDeactivate also accepts
        // ACTIVATING and ATTACKING.
        if (getState(playerId) != KaguneState.IDLE) return false;
        playerStates.put(playerId, KaguneState.DEACTIVATING);
        stateStartTick.put(playerId, currentTick);
        return true;
    }

    /**
     * IDLE → ATTACKING
     * 攻撃インデックスを記録して状態を進める。
     */
    public static boolean startAttacking(UUID playerId, int attackIndex, long currentTick) {
        if (!canAttack(playerId)) return false;
        playerStates.put(playerId, KaguneState.ATTACKING);
        stateStartTick.put(playerId, currentTick);
        // attackIndex is stored unchecked; tickStates falls back to 34 ticks if it lies outside
        // the type's attackDurationTicks.
        currentAttackIndex.put(playerId, attackIndex);
        currentActionType.put(playerId, ActionType.ATTACK);
        return true;
    }

    /**
     * IDLE → ATTACKING（アビリティ）
     * クールダウン検証込み。
     */
    public static boolean startAbility(UUID playerId, int abilityIndex, long currentTick) {
        if (!canUseAbility(playerId)) return false;
        // Checks run in order (state, cooldown, then the index against the type's abilityCount),
        // and no map is written unless all of them pass.
        if (!isAbilityReady(playerId, abilityIndex, currentTick)) return false;

        KaguneType kType = playerKaguneTypes.get(playerId);
        if (kType == null || abilityIndex < 0 || abilityIndex >= kType.abilityCount) return false;

        playerStates.put(playerId, KaguneState.ATTACKING);
        stateStartTick.put(playerId, currentTick);
        currentAttackIndex.put(playerId, abilityIndex);
        currentActionType.put(playerId, ActionType.ABILITY);

        // The cooldown array is created on first use with every slot at 0. Example: ability 1
        // started at tick 1000 with a 200-tick cooldown stores 1200 in slot 1.
        long[] cd = abilityReadyTicks.computeIfAbsent(playerId, k -> new long[3]);
        cd[abilityIndex] = currentTick + kType.abilityCooldownTicks[abilityIndex];
        return true;
    }

    // ═══════════════════════════════════════════
    // TICK処理
    // ═══════════════════════════════════════════

    /**
     * 毎tick各プレイヤーの状態を検査し、遷移条件を満たしたものを遷移させる。
     * 解除完了したプレイヤーはクリーンアップし、攻撃終了で解放されたスラッシュ対象のUUIDリストを返す。
     */
    public static List<UUID> tickStates(long currentTick) {
        List<UUID> toCleanup = new ArrayList<>();
        List<UUID> releasedTargets = new ArrayList<>();

        // Entries without a start tick are skipped. INACTIVE and IDLE entries have no timeout and
        // fall through to the default case.
        for (Map.Entry<UUID, KaguneState> entry : playerStates.entrySet()) {
            UUID id = entry.getKey();
            KaguneState state = entry.getValue();
            Long startTick = stateStartTick.get(id);
            if (startTick == null) continue;

            // Example: an ATTACKING player whose state began at tick 500, with a duration of 20,
            // returns to IDLE on the pass where currentTick is 520.
            long elapsed = currentTick - startTick;
            KaguneType kType = playerKaguneTypes.get(id);

            switch (state) {
                case ACTIVATING -> {
                    // A player without a recorded type uses 34 ticks for activation.
                    int th = kType != null ? kType.activatingTicks : 34;
                    if (elapsed >= th) playerStates.put(id, KaguneState.IDLE);
                }
                case ATTACKING -> {
                    ActionType aType = currentActionType.getOrDefault(id, ActionType.ATTACK);
                    int idx = currentAttackIndex.getOrDefault(id, 0);
                    int duration;
                    if (kType != null) {
                        int[] dTicks = aType == ActionType.ABILITY
                                ? kType.abilityDurationTicks : kType.attackDurationTicks;
                        // An index outside the duration table also gives 34 ticks.
                        duration = (idx >= 0 && idx < dTicks.length) ? dTicks[idx] : 34;
                    } else {
                        // 未設定の場合はKANEKI4の値をフォールバックに
                        int[] dTicks = aType == ActionType.ABILITY
                                ? KaguneType.KANEKI4.abilityDurationTicks : KaguneType.KANEKI4.attackDurationTicks;
                        duration = (idx >= 0 && idx < dTicks.length) ? dTicks[idx] : 34;
                    }
                    // Reaching IDLE ends any slash this attacker holds: the victim is ungrabbed,
                    // the saved pose is dropped, and the victim's UUID is returned to the caller.
                    // stateStartTick is not updated here.
                    if (elapsed >= duration) {
                        playerStates.put(id, KaguneState.IDLE);
                        // スラッシュ対象を解放
                        UUID targetUuid = slashTargets.remove(id);
                        if (targetUuid != null) {
                            grabbedPlayers.remove(targetUuid);
                            slashAttackerPositions.remove(id);
                            slashAttackerRotations.remove(id);
                            releasedTargets.add(targetUuid);
                        }
                    }
                }
                case DEACTIVATING -> {
                    int th = kType != null ? kType.deactivatingTicks : 34;
                    if (elapsed >= th) toCleanup.add(id);
                }
                default -> {}
            }
        }

        // Players whose deactivation has finished are removed after the loop, once the pass over
        // playerStates is complete. Their cooldowns remain, because removePlayer leaves
        // abilityReadyTicks alone.
        for (UUID id : toCleanup) {
            removePlayer(id);
        }

        return releasedTargets;
    }

    // ═══════════════════════════════════════════
    // 外部制御（他システムからのロック解除）
    // ═══════════════════════════════════════════

    /** スラッシュを強制解除し、解放した対象を返す。 */
    public static UUID forceReleaseSlash(UUID id) {
        // Only the slash data is cleared; the attacker's state stays as it is, unlike in
        // cancelSlashIfDead. Returns null when the attacker held no slash.
        UUID target = slashTargets.remove(id);
        if (target != null) {
            grabbedPlayers.remove(target);
            slashAttackerPositions.remove(id);
            slashAttackerRotations.remove(id);
        }
        return target;
    }

    /** 外部から即座に解除を開始する。 */
    public static boolean forceDeactivate(UUID id, long currentTick) {
        KaguneState s = getState(id);
        // Unlike startDeactivating, this skips canToggle, so ACTIVATING and ATTACKING players are
        // also sent into DEACTIVATING, with the timer restarted at currentTick. Any slash the
        // player holds stays in place until deactivation finishes and removePlayer clears it.
        if (s == KaguneState.INACTIVE || s == KaguneState.DEACTIVATING) return false;
        playerStates.put(id, KaguneState.DEACTIVATING);
        stateStartTick.put(id, currentTick);
        return true;
    }

    // ═══════════════════════════════════════════
    // スラッシュ関連
    // ═══════════════════════════════════════════

    /**
     * スラッシュ対象を設定する。
     * @param attackerPos 攻撃者の世界座標（位置固定用）
     * @param bodyYaw     攻撃者の体 yaw（スラッシュ開始時）
     * @param headYaw     攻撃者の頭 yaw（スラッシュ開始時）
     */
    public static void setSlashTarget(UUID attackerId, UUID targetId, Vec3 attackerPos, float bodyYaw, float headYaw) {
        // A second call for the same attacker replaces the target and the saved pose, and the
        // previous target is no longer grabbed.
        UUID previousTarget = slashTargets.put(attackerId, targetId);
        if (previousTarget != null) grabbedPlayers.remove(previousTarget);
        grabbedPlayers.add(targetId);
        slashAttackerPositions.put(attackerId, attackerPos);
        // The yaw pair is stored as [bodyYaw, headYaw]; freezeGrabbedPlayers reads index 0 for the
        // body and index 1 for the head.
        slashAttackerRotations.put(attackerId, new float[]{bodyYaw, headYaw});
    }

    public static UUID getSlashTarget(UUID attackerId) {
        return slashTargets.get(attackerId);
    }

    // ═══════════════════════════════════════════
    // 捕獲・凍結処理
    // ═══════════════════════════════════════════

    /** プレイヤーが現在スラッシュで捕獲中かを返す。 */
    public static boolean isGrabbed(UUID playerId) {
        // A player counts as grabbed from setSlashTarget until the attacker's slash is released by
        // any of the paths above.
        return grabbedPlayers.contains(playerId);
    }

    /**
     * スラッシュ中の攻撃者と被攻撃者（victim）の速度・位置・回転を毎tick凍結する。
     */
    public static void freezeGrabbedPlayers(MinecraftServer server) {
        // Each call zeroes velocity and teleports both players back to the saved spot, undoing any
        // movement since the previous tick; players not in the server's player list are skipped.
        for (var entry : slashTargets.entrySet()) {
            UUID attackerId = entry.getKey();
            UUID victimId = entry.getValue();
            Vec3 savedPos = slashAttackerPositions.get(attackerId);
            float[] savedRot = slashAttackerRotations.get(attackerId);

            ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
            ServerPlayer victim = server.getPlayerList().getPlayer(victimId);

            if (attacker != null) {
                attacker.setDeltaMovement(Vec3.ZERO);
                if (savedPos != null) attacker.teleportTo(savedPos.x, savedPos.y, savedPos.z);
                if (savedRot != null) {
                    attacker.setYRot(savedRot[0]);
                    attacker.setYHeadRot(savedRot[1]);
                    // The previous-tick rotation fields are set too, so interpolation between
                    // ticks has no difference to blend and the attacker shows no turning.
                    attacker.yRotO = savedRot[0];
                    attacker.yHeadRotO = savedRot[1];
                    attacker.yBodyRot = savedRot[0];
                    attacker.yBodyRotO = savedRot[0];
                }
            }
            if (victim != null) {
                victim.setDeltaMovement(Vec3.ZERO);
                // victimも攻撃者の位置に固定する
                if (savedPos != null) {
                    // The victim is placed on the attacker's saved position itself, not beside it.
                    victim.teleportTo(savedPos.x, savedPos.y, savedPos.z);
                } else if (attacker != null) {
                    // savedPosが無い場合は攻撃者の現在位置を使う
                    victim.teleportTo(attacker.getX(), attacker.getY(), attacker.getZ());
                }
            }
        }
    }

    /**
     * 毎tick、スラッシュ中の攻撃者 or 被攻撃者が死亡・不在でないかチェックし、
     * どちらか一方でも該当すればスラッシュをキャンセルする。
     */
    public static List<UUID> cancelSlashIfDead(MinecraftServer server) {
        List<UUID> cancelledVictims = new ArrayList<>();
        // Removing through the entry-set iterator deletes the pair from slashTargets while the
        // loop continues.
        Iterator<Map.Entry<UUID, UUID>> it = slashTargets.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            UUID attackerId = entry.getKey();
            UUID victimId = entry.getValue();

            ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
            ServerPlayer victim = server.getPlayerList().getPlayer(victimId);

            // A player missing from the player list counts the same as a dead one, so either side
            // going offline ends the slash.
            boolean shouldCancel = false;
            if (attacker == null || attacker.isDeadOrDying()) shouldCancel = true;
            if (victim == null || victim.isDeadOrDying()) shouldCancel = true;

            if (shouldCancel) {
                it.remove();
                grabbedPlayers.remove(victimId);
                slashAttackerPositions.remove(attackerId);
                slashAttackerRotations.remove(attackerId);
                // 攻撃中ならIDLEに戻しておく
                if (playerStates.get(attackerId) == KaguneState.ATTACKING) {
                    playerStates.put(attackerId, KaguneState.IDLE);
                }
                KaguneAttackHandler.removePlayer(attackerId);
                // Each cancelled slash adds its victim to the returned list exactly once.
                cancelledVictims.add(victimId);
            }
        }
        return cancelledVictims;
    }

    // ═══════════════════════════════════════════
    // クリーンアップ
    // ═══════════════════════════════════════════

    public static void removePlayer(UUID playerId) {
        // Clears the player both as an attacker, ungrabbing its target, and as a possible victim
        // in grabbedPlayers. Ability cooldowns in abilityReadyTicks are kept; only clearCooldowns
        // or clearAll drop them.
        playerStates.remove(playerId);
        stateStartTick.remove(playerId);
        currentAttackIndex.remove(playerId);
        lastAttackIndex.remove(playerId);
        currentActionType.remove(playerId);
        playerKaguneTypes.remove(playerId);
        UUID target = slashTargets.remove(playerId);
        if (target != null) {
            grabbedPlayers.remove(target);
        }
        slashAttackerPositions.remove(playerId);
        slashAttackerRotations.remove(playerId);
        grabbedPlayers.remove(playerId);
    }

    public static void clearAll() {
        // Empties every map and set, including cooldowns, so afterwards every player reads as
        // INACTIVE with no slash and every ability ready.
        playerStates.clear();
        stateStartTick.clear();
        currentAttackIndex.clear();
        lastAttackIndex.clear();
        currentActionType.clear();
        playerKaguneTypes.clear();
        slashTargets.clear();
        slashAttackerRotations.clear();
        grabbedPlayers.clear();
        slashAttackerPositions.clear();
        abilityReadyTicks.clear();
    }

    /** サーバーサイドで次に実行する攻撃インデックスを順番に選出する（同じ攻撃を連続しない） */
    public static int pickNextAttack(UUID playerId, KaguneType kType) {
        // Cycles through attack indexes in order rather than at random. kType.attackCount must be
        // positive, or the modulo throws ArithmeticException. Example: with 3 attacks, successive
        // calls return 0, 1, 2, 0, so no index repeats back to back unless there is only one
        // attack.
        int maxRange = kType.attackCount;
        int last = lastAttackIndex.getOrDefault(playerId, -1);
        int next = (last + 1) % maxRange;
        lastAttackIndex.put(playerId, next);
        return next;
    }

    /** アビリティクールダウンのみをリセットする */
    public static void clearCooldowns(UUID player) {
        // Removing the array makes every ability ready at once, since isAbilityReady treats a
        // missing array as ready.
        abilityReadyTicks.remove(player);
    }
}
