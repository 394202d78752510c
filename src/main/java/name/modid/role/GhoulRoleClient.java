/*
 * Caches server-sent ghoul state on the client: the local player's ghoul flag, RC count and
 * per-ability ready ticks, plus eye variants and kagune types per player. Setters clamp or drop
 * bad input, so getters fall back to 0 RC, ready tick 0, eye variant -1 or a null type. reset
 * returns everything to these defaults.
 */
package name.modid.role;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.kagune.KaguneType;

/**
 * 구테 인간 역할 — 클라이언트 사이드 상태 캐시
 * 서버 패킷을 수신해서 설정됨.
 */
public class GhoulRoleClient {

    private static boolean isGhoul = false;
    private static int rcCells = 0;
    /**
     * Three slots indexed by ability, each holding an absolute tick on the client's own clock
     * rather than the server's.
     */
    private static final long[] abilityReadyTicks = new long[3];

    /** player UUID → 눈 변형 번호. 음수가 설정되면 항목을 제거한다. */
    private static final Map<UUID, Integer> eyeVariants = new ConcurrentHashMap<>();

    /** player UUID → KaguneType 캐시. */
    private static final Map<UUID, KaguneType> kaguneTypes = new ConcurrentHashMap<>();

    public static boolean isGhoul() {
        return isGhoul;
    }

    public static void setGhoul(boolean ghoul) {
        isGhoul = ghoul;
        // Leaving the ghoul role zeroes RC but keeps cooldowns and the per-player maps.
        if (!ghoul) {
            rcCells = 0;
        }
    }

    public static int getRcCells() {
        return rcCells;
    }

    public static void setRcCells(int value) {
        rcCells = Math.max(0, value);
    }

    /**
     * 서버가 보낸 남은 쿨타임 틱을 클라이언트 자체 틱 시계 기준 종료 시각으로 저장한다.
     * 범위를 벗어난 인덱스는 무시한다.
     */
    public static void setAbilityCooldownRemaining(int abilityIndex, long remainingTicks, long currentClientTick) {
        if (abilityIndex >= 0 && abilityIndex < abilityReadyTicks.length) {
            abilityReadyTicks[abilityIndex] = localReadyTick(currentClientTick, remainingTicks);
        }
    }

    /** 오버플로 없이 서버 남은 틱을 현재 클라이언트 틱 기준 종료 시각으로 변환한다. */
    static long localReadyTick(long currentClientTick, long remainingTicks) {
        long clampedRemaining = Math.max(0L, remainingTicks);
        // Saturates instead of wrapping: at tick MAX_VALUE-5 with 10 remaining, the sum would turn
        // negative. A negative remaining value is clamped first, so -20 at tick 100 gives 100,
        // which means ready now.
        if (currentClientTick > Long.MAX_VALUE - clampedRemaining) return Long.MAX_VALUE;
        return currentClientTick + clampedRemaining;
    }

    public static long getAbilityReadyTick(int abilityIndex) {
        return abilityIndex >= 0 && abilityIndex < abilityReadyTicks.length
            ? abilityReadyTicks[abilityIndex]
            : 0L;
    }

    public static int getEyeVariant(UUID playerId) {
        return eyeVariants.getOrDefault(playerId, -1);
    }

    public static void setEyeVariant(UUID playerId, int variant) {
        if (variant < 0) eyeVariants.remove(playerId);
        else eyeVariants.put(playerId, variant);
    }

    public static KaguneType getKaguneType(UUID playerId) {
        return kaguneTypes.get(playerId);
    }

    public static void setKaguneType(UUID playerId, String typeName) {
        if (typeName == null || typeName.isEmpty()) {
            kaguneTypes.remove(playerId);
        } else {
            // An unknown name removes any earlier cached type instead of leaving a stale one.
            KaguneType type = KaguneType.fromName(typeName);
            if (type != null) kaguneTypes.put(playerId, type);
            else kaguneTypes.remove(playerId);
        }
    }

    public static void reset() {
        isGhoul = false;
        rcCells = 0;
        Arrays.fill(abilityReadyTicks, 0L);
        eyeVariants.clear();
        kaguneTypes.clear();
    }
}
