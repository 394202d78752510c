/*
 * Fixed per-kagune configuration: counts, animation names, tick timings, cooldowns, RC costs,
 * damage ticks and resource paths. Each constant passes its values by position to the constructor,
 * and the public array fields are indexed by attack index or ability index. The resource accessors
 * wrap the stored paths in "ghoulcraft" identifiers. fromName turns a user or stored string back
 * into a constant by matching any of three names without regard to case.
 */
package name.modid.kagune;

import net.minecraft.resources.Identifier;

public enum KaguneType {
	/**
	 * Five attacks and three abilities; every per-attack array here has five entries and every
	 * per-ability array has three, matching attackCount and abilityCount.
	 */
	KANEKI4(
			"kanekiv2",
			"KanekiV2",
			KaguneRarity.LEGENDARY,
			"kaneki4",
			5,
			3,
			new String[] {"attack2", "attack3", "attack4", "attack5", "double_attack"},
			new String[] {"barrage", "kill", "slash"},
			new String[] {"Barrage", "Stab", "Ultimate"},
			new int[] {31, 31, 35, 35, 35},
			new int[] {64, 85, 300},
			new int[] {700, 700, 18000},
			new int[] {1000, 2000, 10000},
			34,
			34,
			new int[][] {{10}, {10}, {19}, {19}, {9, 19}},
			new int[][] {{8, 10, 13, 15, 18, 20, 23, 25, 28, 30, 33, 35, 38, 40, 43, 45, 48, 56}, {5, 15, 60}, {10, 16, 31, 224, 263}},
			new int[] {17, 2, 4},
			new int[] {31, 31, 35, 35, 35},
			"geo/kaneki4",
			"kaneki4",
			"textures/kagune/kaneki4.png"
	),
	/**
	 * Four attacks and three abilities; the per-attack arrays here have four entries each to match
	 * attackCount 4.
	 */
	KAGUNE2(
			"yamoriv1",
			"YamoriV1",
			KaguneRarity.EPIC,
			"kagune2",
			4,
			3,
			new String[] {"whip_left", "whip_right", "uppercut", "spikes"},
			new String[] {"whip3", "whip", "whip_combo"},
			new String[] {"Double Whip", "Double Slam", "Spin"},
			new int[] {25, 25, 30, 31},
			new int[] {30, 25, 50},
			new int[] {500, 500, 700},
			new int[] {1000, 2000, 3000},
			40,
			40,
			new int[][] {{11}, {11}, {13}, {14}},
			new int[][] {{20}, {11}, {14, 18, 20, 23, 24, 27, 38}},
			new int[] {0, -1, 6},
			new int[] {25, 25, 30, 31},
			"geo/kagune2",
			"kagune2",
			"textures/kagune/kagune2.png"
	);
	private final String name;
	private final String displayName;
	private final KaguneRarity rarity;
	private final String assetName;
	/**
	 * The constructor does not check these counts against the array lengths, so any new constant
	 * must keep them equal; the ability keys in GhoulCraftKeybinds are gated on abilityCount
	 * alone.
	 */
	public final int attackCount;
	public final int abilityCount;

	public final String[] attackAnimNames;
	public final String[] abilityAnimNames;
	public final String[] abilityDisplayNames;

	/**
	 * In both constants each entry equals the matching attackInterruptibleTicks entry, so attacks
	 * can be interrupted up to their last tick.
	 */
	public final int[] attackDurationTicks;
	public final int[] abilityDurationTicks;
	/**
	 * Indexed by ability. For example, KANEKI4's third ability ("Ultimate") runs 300 ticks, has an
	 * 18000-tick cooldown and an abilityRequiredRc of 10000.
	 */
	public final int[] abilityCooldownTicks;
	public final int[] abilityRequiredRc;
	public final int activatingTicks;
	public final int deactivatingTicks;
	/**
	 * One row per attack, and a row can hold several ticks (KANEKI4 "double_attack" has 9 and 19);
	 * in both constants every tick is below that attack's duration.
	 */
	public final int[][] attackDamageTicks;
	public final int[][] abilityDamageTicks;
	/**
	 * In both constants each value indexes the last entry of the matching abilityDamageTicks row
	 * (KANEKI4 17 → 56 in an 18-entry row), except the -1 that KAGUNE2 gives its second ability.
	 */
	public final int[] abilityFinisherIndex;
	/** Per attack index, the tick up to which the attack may be interrupted. */
	public final int[] attackInterruptibleTicks;
	private final String geoPath;
	private final String animationPath;
	private final String texturePath;

	KaguneType(String name, String displayName, KaguneRarity rarity, String assetName, int attackCount, int abilityCount,
			String[] attackAnimNames, String[] abilityAnimNames, String[] abilityDisplayNames,
			int[] attackDurationTicks, int[] abilityDurationTicks, int[] abilityCooldownTicks, int[] abilityRequiredRc,
			int activatingTicks, int deactivatingTicks,
			int[][] attackDamageTicks, int[][] abilityDamageTicks,
			int[] abilityFinisherIndex, int[] attackInterruptibleTicks,
			String geoPath, String animationPath,
			String texturePath) {
		this.name = name;
		this.displayName = displayName;
		this.rarity = rarity;
		this.assetName = assetName;
		this.attackCount = attackCount;
		this.abilityCount = abilityCount;
		this.attackAnimNames = attackAnimNames;
		this.abilityAnimNames = abilityAnimNames;
		this.abilityDisplayNames = abilityDisplayNames;
		this.attackDurationTicks = attackDurationTicks;
		this.abilityDurationTicks = abilityDurationTicks;
		this.abilityCooldownTicks = abilityCooldownTicks;
		this.abilityRequiredRc = abilityRequiredRc;
		this.activatingTicks = activatingTicks;
		this.deactivatingTicks = deactivatingTicks;
		this.attackDamageTicks = attackDamageTicks;
		this.abilityDamageTicks = abilityDamageTicks;
		this.abilityFinisherIndex = abilityFinisherIndex;
		this.attackInterruptibleTicks = attackInterruptibleTicks;
		this.geoPath = geoPath;
		this.animationPath = animationPath;
		this.texturePath = texturePath;
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public KaguneRarity getRarity() {
		return this.rarity;
	}

	/**
	 * An out-of-range index, such as 3 or -1 on either type, returns "Ability" instead of
	 * throwing.
	 */
	public String getAbilityDisplayName(int index) {
		return index >= 0 && index < this.abilityDisplayNames.length ? this.abilityDisplayNames[index] : "Ability";
	}

	public Identifier geoPath() {
		// The stored path is used as is, with no extension added; KANEKI4 gives
		// ghoulcraft:geo/kaneki4.
		return Identifier.fromNamespaceAndPath("ghoulcraft", this.geoPath);
	}

	public Identifier animationPath() {
		return Identifier.fromNamespaceAndPath("ghoulcraft", this.animationPath);
	}

	public Identifier texturePath() {
		return Identifier.fromNamespaceAndPath("ghoulcraft", this.texturePath);
	}

	/** Classpath of the bundled animation JSON. */
	public String animationFilePath() {
		// This is built from assetName, not animationPath; KANEKI4 gives
		// /assets/ghoulcraft/geckolib/animations/kaneki4.animation.json.
		return "/assets/ghoulcraft/geckolib/animations/" + this.assetName + ".animation.json";
	}

	/**
	 * A null name returns null. Otherwise the first constant in declaration order whose name,
	 * displayName or assetName matches wins, so "yamoriv1", "YAMORIV1" and "kagune2" all give
	 * KAGUNE2; an unknown string returns null.
	 */
	public static KaguneType fromName(String name) {
		if (name == null) {
			return null;
		}

		for (KaguneType type : values()) {
			if (type.name.equalsIgnoreCase(name) || type.displayName.equalsIgnoreCase(name) || type.assetName.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
