package name.modid.eye;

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

/**
 * GeckoLib animatable for the ghoul eye overlay.
 * Holds its own AnimatableInstanceCache and the single "ghoul_eye" animation name.
 * Instances are keyed by player UUID so each ghoul has its own independent animation clock.
 */
public class GhoulEyeAnimatable implements GeoAnimatable {
    /**
     * HIDDEN -> ACTIVE when setKaguneActive(true) is called from any state, ACTIVE -> DEACTIVATING
     * when it is called with false, and DEACTIVATING -> HIDDEN only from predicate. A false call
     * while HIDDEN or DEACTIVATING changes nothing.
     */
    enum Lifecycle {
        HIDDEN,
        ACTIVE,
        DEACTIVATING
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final int variant;
    private Lifecycle lifecycle = Lifecycle.HIDDEN;

    // Defined once — playAndHold keeps the last frame (eyes open) when the transition starts
    // and again after the reverse transition finishes back to this first frame.
    private static final RawAnimation GHOUL_EYE =
            RawAnimation.begin().thenPlayAndHold("ghoul_eye");

    // Per-player animatable store — keyed by ghoul's UUID for independent animation clocks.
    private static final Map<UUID, GhoulEyeAnimatable> animatables = new ConcurrentHashMap<>();

    public GhoulEyeAnimatable(int variant) {
        this.variant = variant;
    }

    public int getVariant() {
        return variant;
    }

    /** Returns an existing shared animatable for this player, or creates a new one. */
    public static GhoulEyeAnimatable getOrCreate(UUID playerId, int variant) {
        GhoulEyeAnimatable current = animatables.get(playerId);
        // A variant change replaces the instance, with a fresh cache, so its animation starts
        // again from the first frame.
        if (current == null || current.getVariant() != variant) {
            current = new GhoulEyeAnimatable(variant);
            animatables.put(playerId, current);
        }
        return current;
    }

    public static GhoulEyeAnimatable get(UUID playerId) {
        return animatables.get(playerId);
    }

    public static void remove(UUID playerId) {
        animatables.remove(playerId);
    }

    public static void clearAll() {
        animatables.clear();
    }

    /**
     * A true call during DEACTIVATING returns to ACTIVE, and the next predicate call sets the
     * speed back to 1.0 so playback runs forward again.
     */
    public void setKaguneActive(boolean active) {
        if (active) {
            lifecycle = Lifecycle.ACTIVE;
        } else if (lifecycle == Lifecycle.ACTIVE) {
            lifecycle = Lifecycle.DEACTIVATING;
        }
    }

    public boolean shouldRender() {
        return lifecycle != Lifecycle.HIDDEN;
    }

    Lifecycle getLifecycle() {
        return lifecycle;
    }

    double getPlaybackSpeed() {
        return lifecycle == Lifecycle.DEACTIVATING ? -1.0 : 1.0;
    }

    void finishDeactivation() {
        lifecycle = Lifecycle.HIDDEN;
    }

    private <T extends GeoAnimatable> PlayState predicate(AnimationTest<T> animState) {
        AnimationController<?> controller = animState.controller();
        if (lifecycle == Lifecycle.HIDDEN) {
            // Resets the speed so a later activation does not inherit the reversed (-1) or frozen
            // (0) speed.
            controller.setAnimationSpeed(1.0);
            return PlayState.STOP;
        }

        // Zero transition ticks makes flipping direction take effect at once, with no blend.
        controller.setTransitionTicks(0);
        controller.setAnimationSpeed(getPlaybackSpeed());

        if (lifecycle == Lifecycle.DEACTIVATING) {
            // There is no timeline to rewind, so the eye is hidden straight away.
            if (controller.getTimeline() == null || controller.getCurrentRawAnimation() == null) {
                finishDeactivation();
                controller.setAnimationSpeed(1.0);
                return PlayState.STOP;
            }
            // Reverse playback has reached the first frame. The speed is set to 0 so that frame
            // holds for this tick. The next call sees HIDDEN and stops.
            if (controller.getCurrentTimelineTime() <= 0.0) {
                finishDeactivation();
                controller.setAnimationSpeed(0.0);
                return animState.setAndContinue(GHOUL_EYE);
            }
        }

        return animState.setAndContinue(GHOUL_EYE);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("eye_controller", 0, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
