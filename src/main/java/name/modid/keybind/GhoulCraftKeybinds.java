/*
 * Client-side kagune input. register() adds four key mappings and two listeners: a pre-attack hook
 * that turns attack clicks into attack requests while the kagune is active, and an end-of-tick
 * poll for the toggle and three ability keys. Both listeners send C2S payloads only after local
 * checks on the kagune state and on whether the player's animatable can start a new action.
 * register() must run before the mappings are used.
 */
package name.modid.keybind;

import com.mojang.blaze3d.platform.InputConstants;

import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.network.KaguneAbilityC2SPayload;
import name.modid.network.KaguneAttackC2SPayload;
import name.modid.network.KaguneToggleC2SPayload;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class GhoulCraftKeybinds {
	/**
	 * Registered when the class loads, under ghoulcraft:general; all four mappings share it.
	 */
	private static final KeyMapping.Category GHOULCRAFT_CATEGORY = KeyMapping.Category.register(
			Identifier.fromNamespaceAndPath("ghoulcraft", "general")
	);
	public static final KeyMapping TOGGLE_KAGUNE = new KeyMapping(
			"key.ghoulcraft.toggle_kagune",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_X,
			GHOULCRAFT_CATEGORY
	);
	/** Default C — the first kagune ability. */
	public static final KeyMapping KAGUNE_ABILITY_1 = new KeyMapping(
			"key.ghoulcraft.kagune_ability_1",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_C,
			GHOULCRAFT_CATEGORY
	);
	/**
	 * Default V; sends ability index 1.
	 */
	public static final KeyMapping KAGUNE_ABILITY_2 = new KeyMapping(
			"key.ghoulcraft.kagune_ability_2",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_V,
			GHOULCRAFT_CATEGORY
	);
	/**
	 * Default B; sends ability index 2.
	 */
	public static final KeyMapping KAGUNE_ABILITY_3 = new KeyMapping(
			"key.ghoulcraft.kagune_ability_3",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_B,
			GHOULCRAFT_CATEGORY
	);

	public static void register() {
		KeyMappingHelper.registerKeyMapping(TOGGLE_KAGUNE);
		KeyMappingHelper.registerKeyMapping(KAGUNE_ABILITY_1);
		KeyMappingHelper.registerKeyMapping(KAGUNE_ABILITY_2);
		KeyMappingHelper.registerKeyMapping(KAGUNE_ABILITY_3);

		// The game consumes attack clicks before END_CLIENT_TICK, so the kagune attack is taken
		// here. While the kagune is active the attack is claimed; the server picks the attack.
		ClientPreAttackCallback.EVENT.register((client, player, clickCount) -> {
			// Returning false leaves the vanilla attack alone when the kagune is off.
			if (!KaguneManager.isKaguneActive(player.getUUID())) {
				return false;
			}
			KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(player.getUUID());
			if (clickCount > 0 && animatable != null && animatable.canStartNewAction()) {
				ClientPlayNetworking.send(new KaguneAttackC2SPayload());
			}
			// Returning true cancels the vanilla attack even when nothing was sent, for example
			// when clickCount is 0 or the animatable is still busy.
			return true;
		});

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (client.player == null || client.getConnection() == null) {
				return;
			}

			if (!GhoulRoleClient.isGhoul()) {
				return;
			}

			// Without a known type the KANEKI4 counts apply, so all three ability keys stay
			// enabled.
			KaguneType type = GhoulRoleClient.getKaguneType(client.player.getUUID());
			if (type == null) {
				type = KaguneType.KANEKI4;
			}

			if (TOGGLE_KAGUNE.consumeClick()) {
				KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.player.getUUID());
				boolean kaguneActive = KaguneManager.isKaguneActive(client.player.getUUID());
				// The toggle is sent only when the kagune is off and no animatable exists, or when
				// it is on and its animatable is ready; the other two combinations send nothing.
				if (!kaguneActive && animatable == null) {
					ClientPlayNetworking.send(new KaguneToggleC2SPayload());
				} else if (kaguneActive && animatable != null && animatable.canStartNewAction()) {
					ClientPlayNetworking.send(new KaguneToggleC2SPayload());
				}
			}

			// consumeClick runs before the count check, so the press is used up even when the type
			// lacks this ability; the key number maps to a zero-based index.
			if (KAGUNE_ABILITY_1.consumeClick() && 0 < type.abilityCount) {
				KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.player.getUUID());
				if (animatable != null && animatable.canStartNewAction()) {
					ClientPlayNetworking.send(new KaguneAbilityC2SPayload(0));
				}
			}
			// The same gating applies to index 1; each key consumes at most one queued click per
			// tick.
			if (KAGUNE_ABILITY_2.consumeClick() && 1 < type.abilityCount) {
				KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.player.getUUID());
				if (animatable != null && animatable.canStartNewAction()) {
					ClientPlayNetworking.send(new KaguneAbilityC2SPayload(1));
				}
			}
			// Same gating for index 2, which needs abilityCount of at least 3.
			if (KAGUNE_ABILITY_3.consumeClick() && 2 < type.abilityCount) {
				KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.player.getUUID());
				if (animatable != null && animatable.canStartNewAction()) {
					ClientPlayNetworking.send(new KaguneAbilityC2SPayload(2));
				}
			}
		});
	}
}
