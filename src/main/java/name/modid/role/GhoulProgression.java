package name.modid.role;

import name.modid.kagune.KaguneType;

/**
 * RC 세포 보유량을 구테 플레이어의 공개 등급, 카구네 접근, 전투 계수로 변환한다.
 *
 * 등급은 플레이어가 볼 수 있는 진행 상태이고, 카구네는 RC 500 이상에서 해금된다.
 * 각 능력은 카구네 타입별 필요 RC 이상에서 해금된다.
 */
public final class GhoulProgression {
    /** 카구네 해금에 필요한 RC 세포 수. */
    public static final int KAGUNE_UNLOCK_RC = 500;
    /** 인간 고기 흡수 시 RC 세포 획득량. */
    public static final int HUMAN_MEAT_RC    = 5;
    /** 구테 고기 흡수 시 RC 세포 획득량. */
    public static final int GHOUL_MEAT_RC    = 15;
    private static final int MAX_STRENGTH_TIER = 7;
    private static final float DAMAGE_PER_TIER = 0.20f;
    private static final float DURABILITY_PER_TIER = 0.20f;
    private static final float REGENERATION_PER_SECOND_PER_TIER = 1.0f;

    private GhoulProgression() {}

    /**
     * Thresholds are checked from highest down, so the first match wins. 500 gives "D", the same
     * value as KAGUNE_UNLOCK_RC. Anything lower, including negative counts, is "Unrated".
     */
    public static String ratingFor(int rcCells) {
        if (rcCells >= 65_000) return "SSS";
        if (rcCells >= 42_000) return "SS";
        if (rcCells >= 30_000) return "S+";
        if (rcCells >= 20_000) return "S-";
        if (rcCells >= 10_000) return "A";
        if (rcCells >= 3_000)  return "B";
        if (rcCells >= 1_000)  return "C";
        if (rcCells >= 500)    return "D";
        return "Unrated";
    }

    public static boolean isKaguneUnlocked(int rcCells) {
        return rcCells >= KAGUNE_UNLOCK_RC;
    }

    /**
     * Returns false rather than throwing for a null type or an out-of-range index.
     */
    public static boolean isAbilityUnlocked(KaguneType type, int abilityIndex, int rcCells) {
        return type != null
            && abilityIndex >= 0
            && abilityIndex < type.abilityRequiredRc.length
            && rcCells >= type.abilityRequiredRc[abilityIndex];
    }

    /**
     * Uses the same thresholds as ratingFor, except that D (500–999) is tier 0 and gets no combat
     * bonus. For example, 12,000 RC gives tier 3.
     */
    public static int combatTier(int rcCells) {
        if (rcCells >= 65_000) return MAX_STRENGTH_TIER;
        if (rcCells >= 42_000) return 6;
        if (rcCells >= 30_000) return 5;
        if (rcCells >= 20_000) return 4;
        if (rcCells >= 10_000) return 3;
        if (rcCells >= 3_000)  return 2;
        if (rcCells >= 1_000)  return 1;
        return 0;
    }

    /** RC 전투 등급에 따른 카구네 데미지 배율. */
    public static float kaguneDamageMultiplier(int rcCells) {
        // Tier 3 gives 1.0 + 0.2 * 3 = 1.6, and max tier 7 gives 2.4.
        return 1.0f + DAMAGE_PER_TIER * combatTier(rcCells);
    }

    /** 구테 인간 상태 전체의 실제 MAX_HEALTH 배율. */
    public static float ghoulDurabilityMultiplier(int rcCells) {
        return 1.0f + DURABILITY_PER_TIER * combatTier(rcCells);
    }

    /** RC 등급에 따른 초당 회복량. PVE/PVP 쿨다운은 전용 회복 관리자가 별도로 판정한다. */
    public static float ghoulRegenerationPerSecond(int rcCells) {
        return REGENERATION_PER_SECOND_PER_TIER * combatTier(rcCells);
    }

    public static int nextMilestone(int rcCells) {
        // Includes 2,000, which has no rating or tier of its own. From 65,000 up, 65,000 itself is
        // returned.
        int[] m = { 500, 1_000, 2_000, 3_000, 10_000, 20_000, 30_000, 42_000, 65_000 };
        for (int milestone : m) {
            if (rcCells < milestone) return milestone;
        }
        return 65_000;
    }
}
