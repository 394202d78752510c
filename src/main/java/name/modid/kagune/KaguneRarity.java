package name.modid.kagune;

/**
 * Rarity tier of a kagune type, shown beside its name in the command feedback, the join message
 * and the HUD.
 */
public enum KaguneRarity {
	RARE("Rare"),
	EPIC("Epic"),
	MYTHIC("Mythic"),
	LEGENDARY("Legendary");

	private final String displayName;

	KaguneRarity(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}
}
