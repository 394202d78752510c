package name.modid.combat;

/**
 * Damage rules:
 * - Ghouls are resistant to regular weapons, arrows, tridents, fists, etc.
 * - Active Kagune and Quinque can still damage them.
 * - Humans are not blocked by this rule.
 */
public final class GhoulDamagePolicy {
    private GhoulDamagePolicy() {
    }

    public enum AttackKind {
        BARE_HAND,
        NORMAL_WEAPON,
        PROJECTILE,
        KAGUNE,
        QUINQUE,
        OTHER
    }

    /**
     * Humans are never protected. For ghouls only BARE_HAND, NORMAL_WEAPON and PROJECTILE are
     * blocked. The switch has no default, so adding an AttackKind fails to compile until it is
     * placed here.
     */
    public static boolean shouldAllowDamage(boolean targetIsGhoul, AttackKind attackKind) {
        if (!targetIsGhoul) {
            return true;
        }

        return switch (attackKind) {
            case KAGUNE, QUINQUE -> true;
            case BARE_HAND, NORMAL_WEAPON, PROJECTILE -> false;
            case OTHER -> true;
        };
    }

    public static String blockedDamageMessage() {
        return "Normal attacks cannot damage ghouls. Use a Kagune or Quinque.";
    }

    public static String ghoulRoleRulesMessage() {
        return "Normal weapons, arrows, and punches cannot hurt you. Kagunes and Quinques can.";
    }

    public static String humanRoleRulesMessage() {
        return "Ghouls resist normal weapons, arrows, and punches. Use a Quinque to counter them.";
    }
}
