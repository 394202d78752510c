/*
 * Holds the local player's stun deadline in one static field: stunFor only ever pushes it later,
 * isStunned compares a client tick against it, and reset clears it to zero.
 */
package name.modid.combat;

public final class CombatStunClient {
    private static long stunnedUntilTick;

    private CombatStunClient() {
    }

    public static void stunFor(long currentClientTick, int remainingTicks) {
        if (remainingTicks <= 0) {
            return;
        }
        // Saturates at Long.MAX_VALUE instead of wrapping negative, so a huge tick plus duration
        // still yields a deadline in the future.
        long candidate = currentClientTick > Long.MAX_VALUE - remainingTicks
            ? Long.MAX_VALUE
            : currentClientTick + remainingTicks;
        stunnedUntilTick = Math.max(stunnedUntilTick, candidate);
    }

    public static boolean isStunned(long currentClientTick) {
        return currentClientTick < stunnedUntilTick;
    }

    public static void reset() {
        stunnedUntilTick = 0L;
    }
}
