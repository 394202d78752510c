/*
 * Produces summed camera pitch and yaw offsets from short, fading shakes that run on the class's
 * own tick counter. scheduleShakes records future trigger ticks relative to the counter. tick
 * advances the counter, turns due triggers into shakes with a random direction and drops expired
 * ones. The offset getters then evaluate every live shake at a sub-tick position. All state is
 * static and shared, and clearAll empties both lists without resetting the counter.
 */
package name.modid.kagune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class CameraShakeManager {
    private static final float SHAKE_INTENSITY = 0.7f;
    private static final int SHAKE_DURATION_TICKS = 14;
    private static final float OSCILLATION_SPEED = 1.5f;

    private record ActiveShake(long startTick, float dirX, float dirY) {}

    private static final List<ActiveShake> activeShakes = new ArrayList<>();
    private static final List<Long> pendingShakeTicks = new ArrayList<>();
    private static long currentTick = 0;

    /**
     * Offsets count tick() calls from now. An offset of 0 or less fires on the very next tick,
     * because the counter is incremented before triggers are checked.
     */
    public static void scheduleShakes(int[] tickOffsets) {
        for (int offset : tickOffsets) {
            pendingShakeTicks.add(currentTick + offset);
        }
    }

    public static void tick() {
        currentTick++;

        Iterator<Long> it = pendingShakeTicks.iterator();
        while (it.hasNext()) {
            long triggerTick = it.next();
            if (currentTick >= triggerTick) {
                ThreadLocalRandom rng = ThreadLocalRandom.current();
                float angle = rng.nextFloat() * 360f;
                float rad = (float) Math.toRadians(angle);
                float dx = (float) Math.cos(rad);
                float dy = (float) Math.sin(rad);
                activeShakes.add(new ActiveShake(currentTick, dx, dy));
                it.remove();
            }
        }

        // A shake stays live for elapsed ticks 0 through 14 and is removed once 15 ticks have
        // passed.
        activeShakes.removeIf(s -> currentTick - s.startTick > SHAKE_DURATION_TICKS);
    }

    /**
     * A sine envelope times an oscillation of 1.5 cycles, scaled by the intensity. At progress 0.5
     * the envelope is 1 and sin(3π·0.5) is −1, giving −0.7. Progress outside 0 to 1 gives 0.
     */
    private static float computeShake(float progress) {
        if (progress < 0f || progress > 1f) return 0f;
        float envelope = (float) Math.sin(Math.PI * progress);
        float oscillation = (float) Math.sin(2 * Math.PI * OSCILLATION_SPEED * progress);
        return envelope * oscillation * SHAKE_INTENSITY;
    }

    public static float getPitchOffset(float partialTick) {
        float total = 0f;
        for (ActiveShake shake : activeShakes) {
            float elapsed = (currentTick - shake.startTick) + partialTick;
            float progress = elapsed / SHAKE_DURATION_TICKS;
            total += shake.dirX * computeShake(progress);
        }
        return total;
    }

    public static float getYawOffset(float partialTick) {
        float total = 0f;
        for (ActiveShake shake : activeShakes) {
            float elapsed = (currentTick - shake.startTick) + partialTick;
            float progress = elapsed / SHAKE_DURATION_TICKS;
            total += shake.dirY * computeShake(progress);
        }
        return total;
    }

    public static void clearAll() {
        activeShakes.clear();
        pendingShakeTicks.clear();
    }
}
