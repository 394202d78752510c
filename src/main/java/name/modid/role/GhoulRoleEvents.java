/*
 * Hooks the server's join and respawn events to give each new player a role and push that player's
 * ghoul state to their client. On join, a player with no stored role gets a random one and a save
 * is scheduled. syncPlayerState then sends role, RC, eye, Kagune type and three ability cooldowns,
 * and only first-time players get the chat message. The joiner also receives eye, type and toggle
 * packets for each other online player whose Kagune is active. syncProgress and
 * revealActiveIdentity are smaller pushes for RC changes and for showing one player's identity to
 * everyone.
 */
package name.modid.role;

import name.modid.GhoulCraft;
import name.modid.combat.GhoulDamagePolicy;
import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.network.GhoulEyeSyncS2CPayload;
import name.modid.network.GhoulProgressS2CPayload;
import name.modid.network.GhoulRoleS2CPayload;
import name.modid.network.KaguneCooldownS2CPayload;
import name.modid.network.KaguneToggleS2CPayload;
import name.modid.network.KaguneTypeSyncS2CPayload;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers player connection and respawn events for role sync.
 */
public final class GhoulRoleEvents {

    private GhoulRoleEvents() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            GhoulRoleManager manager = GhoulRoleManager.get(server);
            // This is captured before assignRandomRole creates the entry, which is what later
            // limits the role message to first-time players.
            boolean isNewPlayer = !manager.hasRole(player.getUUID());

            if (isNewPlayer) {
                manager.assignRandomRole(player.getUUID());
                // assignRandomRole only marks the data dirty, so a save is also requested here to
                // write the new role out.
                server.overworld().getDataStorage().scheduleSave();
            }

            // Runs for new and returning players alike, so each client starts from the server's
            // stored state.
            syncPlayerState(player);
            if (isNewPlayer) {
                sendRoleMessage(player, manager.isGhoul(player.getUUID()), manager.getKaguneType(player.getUUID()));
            }

            GhoulCraft.LOGGER.info("Player {} joined - ghoul={}, eyeVariant={}, rc={}, newPlayer={}",
                player.getName().getString(),
                manager.isGhoul(player.getUUID()),
                manager.getEyeVariant(player.getUUID()),
                manager.getRcCells(player.getUUID()),
                isNewPlayer);

            // Sync all online ghouls with active Kagune so new player sees the effect
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != player && KaguneManager.isKaguneActive(other.getUUID())) {
                    KaguneType activeType = KaguneManager.getKaguneType(other.getUUID());
                    // An active flag with no type is skipped, so a toggle is never sent without a
                    // type name.
                    if (activeType == null) continue;
                    // The eye variant and type go out before the toggle that turns the effect on
                    // for this viewer.
                    ServerPlayNetworking.send(player, new GhoulEyeSyncS2CPayload(
                        other.getUUID(), manager.getEyeVariant(other.getUUID())
                    ));
                    ServerPlayNetworking.send(player, new KaguneTypeSyncS2CPayload(
                        other.getUUID(), activeType.getName()
                    ));
                    ServerPlayNetworking.send(player, new KaguneToggleS2CPayload(
                        other.getUUID(), true, activeType.getName()
                    ));
                }
            }
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Active Kagune ends on respawn; RC progress lives in SavedData.
            KaguneManager.removePlayer(newPlayer.getUUID());
            KaguneAttackHandler.removePlayer(newPlayer.getUUID());
            syncPlayerState(newPlayer);
        });
    }

    /**
     * Sends six packets to the player alone, running GhoulRcStrength.refresh first. Humans get eye
     * variant -1 and an empty type through the manager's defaults.
     */
    public static void syncPlayerState(ServerPlayer player) {
        GhoulRoleManager manager = GhoulRoleManager.get(player.level().getServer());
        boolean ghoul = manager.isGhoul(player.getUUID());
        GhoulRcStrength.refresh(player);
        ServerPlayNetworking.send(player, new GhoulRoleS2CPayload(player.getUUID(), ghoul));
        ServerPlayNetworking.send(player, new GhoulProgressS2CPayload(manager.getRcCells(player.getUUID())));
        ServerPlayNetworking.send(player, new GhoulEyeSyncS2CPayload(
            player.getUUID(), manager.getEyeVariant(player.getUUID())
        ));
        // Always sync Kagune type (empty when none) so client can reset stale state
        String typeName = manager.getKaguneType(player.getUUID());
        ServerPlayNetworking.send(player, new KaguneTypeSyncS2CPayload(
            player.getUUID(), typeName == null ? "" : typeName
        ));
        // The current tick goes with each ability's ready tick, so the payload is built from a
        // server-side deadline and the moment of sending.
        long serverTick = player.level().getServer().getTickCount();
        // Indexes 0, 1 and 2 cover the three abilities.
        for (int abilityIndex = 0; abilityIndex < 3; abilityIndex++) {
            ServerPlayNetworking.send(player, KaguneCooldownS2CPayload.fromServerDeadline(
                abilityIndex,
                KaguneManager.getAbilityReadyTick(player.getUUID(), abilityIndex),
                serverTick
            ));
        }
    }

    /**
     * A lighter sync for RC changes: strength is refreshed and only the RC count is sent.
     */
    public static void syncProgress(ServerPlayer player) {
        GhoulRoleManager manager = GhoulRoleManager.get(player.level().getServer());
        GhoulRcStrength.refresh(player);
        ServerPlayNetworking.send(player, new GhoulProgressS2CPayload(manager.getRcCells(player.getUUID())));
    }

    /**
     * Sends eye and type to every online player, the owner included, but no toggle. type must be
     * non-null because getName is called on it.
     */
    public static void revealActiveIdentity(ServerPlayer player, KaguneType type) {
        GhoulRoleManager manager = GhoulRoleManager.get(player.level().getServer());
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(viewer, new GhoulEyeSyncS2CPayload(
                player.getUUID(), manager.getEyeVariant(player.getUUID())
            ));
            ServerPlayNetworking.send(viewer, new KaguneTypeSyncS2CPayload(
                player.getUUID(), type.getName()
            ));
        }
    }

    /**
     * Humans get a green line plus the damage-rule text. Ghouls get a red line plus RC guidance.
     */
    private static void sendRoleMessage(ServerPlayer player, boolean isGhoul, String kaguneName) {
        if (!isGhoul) {
            player.sendSystemMessage(Component.literal("You are a Human!").withStyle(ChatFormatting.GREEN));
            player.sendSystemMessage(Component.literal(GhoulDamagePolicy.humanRoleRulesMessage())
                .withStyle(ChatFormatting.GRAY));
            return;
        }

        KaguneType type = KaguneType.fromName(kaguneName);
        // If kaguneName does not resolve, detail is empty and the line reads just "You are a
        // Ghoul!".
        String detail = type == null ? "" : " [" + type.getDisplayName() + " - " + type.getRarity().getDisplayName() + "]";
        player.sendSystemMessage(Component.literal("You are a Ghoul!" + detail).withStyle(ChatFormatting.RED));
        player.sendSystemMessage(Component.literal("Eat human meat for 5 RC or ghoul meat for 15 RC. Your Kagune unlocks at 500 RC.")
            .withStyle(ChatFormatting.GRAY));
    }
}
