/*
 * Drives a per-player GeckoLib animation state machine for a kagune model and holds transform and
 * pose values that other code sets and reads. A static registry maps player UUIDs to instances,
 * together with queues of pending attack and ability indices and a map from grabbed targets to
 * attackers. tryStartAttack or tryStartAbility moves an instance into ATTACKING, and the
 * controller predicate returns it to IDLE once the held clip finishes. ACTIVATING is the starting
 * state, and DEACTIVATING is entered only through startDeactivating. Timing uses client-level game
 * time, and the kagune type selects which attack and ability tables apply.
 */
package name.modid.kagune;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.util.GeckoLibUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class KaguneAnimatable implements GeoAnimatable {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final KaguneType kaguneType;

    /**
     * ATTACKING covers both attacks and abilities; currentActionType tells which one is playing.
     */
    public enum State { ACTIVATING, IDLE, ATTACKING, DEACTIVATING }
    public enum ActionType { ATTACK, ABILITY }

    private State state = State.ACTIVATING;
    private ActionType currentActionType = ActionType.ATTACK;
    /**
     * Lets predicate skip blending on the very first call only.
     */
    private boolean firstAnimation = true;
    /**
     * Both start-tick fields hold client game time and stay at −1 until an action or deactivation
     * begins.
     */
    private double deactivateStartTick = -1;
    private RawAnimation currentAnimation = null;
    private double attackStartTick = -1;
    /**
     * Index into this type's attack table or ability table, whichever currentActionType names; −1
     * until the first action.
     */
    private int currentAttackIdx = -1;

    private float abilityRootPosX, abilityRootPosY, abilityRootPosZ;
    private float abilityRootRotX, abilityRootRotY, abilityRootRotZ;
    /**
     * Previous values of the ability root transform. saveAbilityRootTransform shifts the current
     * values in here before storing new ones, so the last two samples are both kept.
     */
    private float prevAbilityRootPosX, prevAbilityRootPosY, prevAbilityRootPosZ;
    private float prevAbilityRootRotX, prevAbilityRootRotY, prevAbilityRootRotZ;

    private float worldOffsetX, worldOffsetY, worldOffsetZ;
    private float steveModelX, steveModelY, steveModelZ;
    private float steveRotX, steveRotY, steveRotZ;
    private float bodyYawDegrees;

    /**
     * savePoseForSteve copies values into these owned matrices, so later changes to the caller's
     * matrices leave the saved pose unchanged.
     */
    private final Matrix4f savedPose = new Matrix4f();
    private final Matrix3f savedNormal = new Matrix3f();
    private float savedBodyYaw;

    private UUID slashTargetId = null;
    private float slashStartBodyYaw;

    /**
     * ConcurrentHashMap allows these static maps to be read and written from several threads
     * without external locking.
     */
    private static final Map<UUID, KaguneAnimatable> animatables = new ConcurrentHashMap<>();
    /**
     * Each queue holds at most one index per player. Queueing again overwrites it, and polling
     * removes and returns it, or null if none is queued.
     */
    private static final Map<UUID, Integer> pendingAttacks = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> pendingAbilities = new ConcurrentHashMap<>();
    /**
     * Maps a grabbed target's UUID to its attacker's UUID. The predicate removes the slash
     * target's entry when the action ends.
     */
    private static final Map<UUID, UUID> grabbedPlayers = new ConcurrentHashMap<>();

    public static final RawAnimation ACTIVATING_ANIM = RawAnimation.begin().thenPlayAndHold("activating");
    public static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    public static final RawAnimation DISABLE_ANIM = RawAnimation.begin().thenPlayAndHold("disable");

    public static final RawAnimation DOUBLE_ATTACK = RawAnimation.begin().thenPlayAndHold("double_attack");
    public static final RawAnimation ATTACK2 = RawAnimation.begin().thenPlayAndHold("attack2");
    public static final RawAnimation ATTACK3 = RawAnimation.begin().thenPlayAndHold("attack3");
    public static final RawAnimation ATTACK4 = RawAnimation.begin().thenPlayAndHold("attack4");
    public static final RawAnimation ATTACK5 = RawAnimation.begin().thenPlayAndHold("attack5");
    /**
     * Array order fixes the index used by tryStartAttack: 0 is ATTACK2 and 4 is DOUBLE_ATTACK.
     */
    private static final RawAnimation[] KANEKI4_ATTACKS = {ATTACK2, ATTACK3, ATTACK4, ATTACK5, DOUBLE_ATTACK};

    public static final RawAnimation SLASH = RawAnimation.begin().thenPlayAndHold("slash");
    public static final RawAnimation BARRAGE = RawAnimation.begin().thenPlayAndHold("barrage");
    public static final RawAnimation KILL = RawAnimation.begin().thenPlayAndHold("kill");
    /**
     * Index 2 is SLASH, the case that isSlashActive and tryStartAbility test for on KANEKI4.
     */
    private static final RawAnimation[] KANEKI4_ABILITIES = {BARRAGE, KILL, SLASH};

    public static final RawAnimation WHIP = RawAnimation.begin().thenPlayAndHold("whip");
    public static final RawAnimation WHIP_RIGHT = RawAnimation.begin().thenPlayAndHold("whip_right");
    public static final RawAnimation WHIP_LEFT = RawAnimation.begin().thenPlayAndHold("whip_left");
    public static final RawAnimation SPIKES = RawAnimation.begin().thenPlayAndHold("spikes");
    public static final RawAnimation UPPERCUT = RawAnimation.begin().thenPlayAndHold("uppercut");
    private static final RawAnimation[] KAGUNE2_ATTACKS = {WHIP_LEFT, WHIP_RIGHT, UPPERCUT, SPIKES};

    public static final RawAnimation WHIP_COMBO = RawAnimation.begin().thenPlayAndHold("whip_combo");
    public static final RawAnimation WHIP3 = RawAnimation.begin().thenPlayAndHold("whip3");
    private static final RawAnimation[] KAGUNE2_ABILITIES = {WHIP3, WHIP, WHIP_COMBO};

    public KaguneAnimatable(KaguneType type) {
        this.kaguneType = type;
    }

    public KaguneType getKaguneType() { return kaguneType; }

    private RawAnimation[] getAttacks() {
        // Every type other than KAGUNE2 falls back to the KANEKI4 tables.
        return kaguneType == KaguneType.KAGUNE2 ? KAGUNE2_ATTACKS : KANEKI4_ATTACKS;
    }

    private RawAnimation[] getAbilities() {
        return kaguneType == KaguneType.KAGUNE2 ? KAGUNE2_ABILITIES : KANEKI4_ABILITIES;
    }

    public static KaguneAnimatable getAnimatable(UUID playerId) { return animatables.get(playerId); }
    public static void putAnimatable(UUID playerId, KaguneAnimatable animatable) { animatables.put(playerId, animatable); }
    public static void removeAnimatable(UUID playerId) { animatables.remove(playerId); }
    /**
     * Empties the registry, both queues and the grab map, but leaves the state of existing
     * instances untouched.
     */
    public static void clearAll() { animatables.clear(); pendingAttacks.clear(); pendingAbilities.clear(); grabbedPlayers.clear(); }
    public static void queueAttack(UUID playerId, int attackIndex) { pendingAttacks.put(playerId, attackIndex); }
    public static Integer pollPendingAttack(UUID playerId) { return pendingAttacks.remove(playerId); }
    public static void queueAbility(UUID playerId, int abilityIndex) { pendingAbilities.put(playerId, abilityIndex); }
    public static Integer pollPendingAbility(UUID playerId) { return pendingAbilities.remove(playerId); }

    public static void addGrabbedPlayer(UUID targetId, UUID attackerId) { grabbedPlayers.put(targetId, attackerId); }
    public static void removeGrabbedPlayer(UUID targetId) { grabbedPlayers.remove(targetId); }
    public static boolean isPlayerGrabbed(UUID targetId) { return grabbedPlayers.containsKey(targetId); }
    public static UUID getGrabAttacker(UUID targetId) { return grabbedPlayers.get(targetId); }
    public UUID getSlashTargetId() { return slashTargetId; }
    public void setSlashTargetId(UUID targetId) { this.slashTargetId = targetId; }

    public State getState() { return state; }
    public boolean isPlayingAbility() { return state == State.ATTACKING && currentActionType == ActionType.ABILITY; }
    public boolean isPerformingAction() { return state == State.ATTACKING; }
    public boolean isSlashActive() {
        return state == State.ATTACKING && currentActionType == ActionType.ABILITY
                && currentAttackIdx == 2 && kaguneType == KaguneType.KANEKI4;
    }

    public void saveAbilityRootTransform(float px, float py, float pz, float rx, float ry, float rz) {
        prevAbilityRootPosX = abilityRootPosX; prevAbilityRootPosY = abilityRootPosY; prevAbilityRootPosZ = abilityRootPosZ;
        prevAbilityRootRotX = abilityRootRotX; prevAbilityRootRotY = abilityRootRotY; prevAbilityRootRotZ = abilityRootRotZ;
        abilityRootPosX = px; abilityRootPosY = py; abilityRootPosZ = pz;
        abilityRootRotX = rx; abilityRootRotY = ry; abilityRootRotZ = rz;
    }

    public float getAbilityRootPosX() { return abilityRootPosX; }
    public float getAbilityRootPosY() { return abilityRootPosY; }
    public float getAbilityRootPosZ() { return abilityRootPosZ; }
    public float getAbilityRootRotX() { return abilityRootRotX; }
    public float getAbilityRootRotY() { return abilityRootRotY; }
    public float getAbilityRootRotZ() { return abilityRootRotZ; }

    public float getPrevAbilityRootPosX() { return prevAbilityRootPosX; }
    public float getPrevAbilityRootPosY() { return prevAbilityRootPosY; }
    public float getPrevAbilityRootPosZ() { return prevAbilityRootPosZ; }
    public float getPrevAbilityRootRotX() { return prevAbilityRootRotX; }
    public float getPrevAbilityRootRotY() { return prevAbilityRootRotY; }
    public float getPrevAbilityRootRotZ() { return prevAbilityRootRotZ; }

    public void setWorldOffset(float x, float y, float z) { worldOffsetX = x; worldOffsetY = y; worldOffsetZ = z; }
    public float getWorldOffsetX() { return worldOffsetX; }
    public float getWorldOffsetY() { return worldOffsetY; }
    public float getWorldOffsetZ() { return worldOffsetZ; }

    public void setSteveModelOffset(float x, float y, float z) { steveModelX = x; steveModelY = y; steveModelZ = z; }
    public float getSteveModelX() { return steveModelX; }
    public float getSteveModelY() { return steveModelY; }
    public float getSteveModelZ() { return steveModelZ; }

    public void setSteveRotation(float rx, float ry, float rz) { steveRotX = rx; steveRotY = ry; steveRotZ = rz; }
    public float getSteveRotX() { return steveRotX; }
    public float getSteveRotY() { return steveRotY; }
    public float getSteveRotZ() { return steveRotZ; }

    public void setBodyYawDegrees(float yaw) { bodyYawDegrees = yaw; }
    public float getBodyYawDegrees() { return bodyYawDegrees; }

    public float getSlashStartBodyYaw() { return slashStartBodyYaw; }

    public void savePoseForSteve(Matrix4f pose, Matrix3f normal, float bodyYaw) {
        savedPose.set(pose);
        savedNormal.set(normal);
        savedBodyYaw = bodyYaw;
    }

    public Matrix4f getSavedPose() { return savedPose; }
    public Matrix3f getSavedNormal() { return savedNormal; }
    public float getSavedBodyYaw() { return savedBodyYaw; }

    /**
     * Returns true in IDLE. During an attack (not an ability) it becomes true once
     * attackInterruptibleTicks for that index has elapsed; for example, an entry of 10 and a start
     * at game time 100 allow a new action from 110. Abilities, activation, deactivation and an
     * index outside the type's array all return false.
     */
    public boolean canStartNewAction() {
        if (state == State.IDLE) return true;
        if (state == State.ATTACKING && currentActionType == ActionType.ATTACK
                && currentAttackIdx >= 0 && currentAttackIdx < kaguneType.attackInterruptibleTicks.length) {
            return currentTick() - attackStartTick >= kaguneType.attackInterruptibleTicks[currentAttackIdx];
        }
        return false;
    }

    /**
     * Accepts ATTACKING as well as IDLE, so it replaces any running attack or ability and restarts
     * the timer. An out-of-range index or any other state is ignored without notice.
     */
    public void tryStartAttack(int attackIndex) {
        RawAnimation[] attacks = getAttacks();
        if ((state == State.IDLE || state == State.ATTACKING) && attackIndex >= 0 && attackIndex < attacks.length) {
            currentAnimation = attacks[attackIndex];
            currentAttackIdx = attackIndex;
            attackStartTick = currentTick();
            currentActionType = ActionType.ATTACK;
            state = State.ATTACKING;
        }
    }

    /**
     * Starts only from IDLE. For the KANEKI4 slash it copies the yaw last passed to
     * setBodyYawDegrees into slashStartBodyYaw.
     */
    public void tryStartAbility(int abilityIndex) {
        RawAnimation[] abilities = getAbilities();
        if (state == State.IDLE && abilityIndex >= 0 && abilityIndex < abilities.length) {
            currentAnimation = abilities[abilityIndex];
            currentAttackIdx = abilityIndex;
            attackStartTick = currentTick();
            currentActionType = ActionType.ABILITY;
            state = State.ATTACKING;
            if (abilityIndex == 2 && kaguneType == KaguneType.KANEKI4) {
                slashStartBodyYaw = bodyYawDegrees;
            }
        }
    }

    public void startDeactivating() {
        state = State.DEACTIVATING;
        deactivateStartTick = currentTick();
    }

    /**
     * True only after more than 40 game ticks in DEACTIVATING: a deactivation started at 200 first
     * returns true at 241.
     */
    public boolean isDeactivationFinished() {
        return state == State.DEACTIVATING && deactivateStartTick >= 0
                && currentTick() - deactivateStartTick > 40;
    }

    /**
     * The parameter shadows the field, so this.state is the machine's state and state is the
     * GeckoLib animation test.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationTest<T> state) {
        // Zero transition ticks on the first call make the opening clip start without blending;
        // later switches blend over 1 tick.
        if (firstAnimation) {
            state.controller().setTransitionTicks(0);
            firstAnimation = false;
        } else {
            state.controller().setTransitionTicks(1);
        }

        return switch (this.state) {
            case ACTIVATING -> {
                // ACTIVATING_ANIM plays and holds. When the controller reports it finished, the
                // machine moves to IDLE and switches to the looping idle clip.
                if (state.controller().hasAnimationFinished()) {
                    this.state = State.IDLE;
                    yield state.setAndContinue(IDLE_ANIM);
                }
                yield state.setAndContinue(ACTIVATING_ANIM);
            }
            // This branch never changes the state; the end of DEACTIVATING is judged by
            // isDeactivationFinished from elapsed time.
            case DEACTIVATING -> state.setAndContinue(DISABLE_ANIM);
            case IDLE -> state.setAndContinue(IDLE_ANIM);
            case ATTACKING -> {
                // When the held action clip ends, any slash target is released from grabbedPlayers
                // before the machine returns to IDLE.
                if (state.controller().hasAnimationFinished()) {
                    if (slashTargetId != null) {
                        grabbedPlayers.remove(slashTargetId);
                        slashTargetId = null;
                    }
                    this.state = State.IDLE;
                    yield state.setAndContinue(IDLE_ANIM);
                }
                yield state.setAndContinue(currentAnimation);
            }
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers one controller; its transition length of 1 is replaced on every predicate
        // call.
        controllers.add(new AnimationController<>("kagune_controller", 1, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * Returns the game time of the client's level, or 0 while no level is loaded, so all timings
     * here follow the client world clock.
     */
    private static double currentTick() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? 0 : mc.level.getGameTime();
    }
}
