package name.modid;

import java.util.List;
import java.util.UUID;

import name.modid.combat.CombatStunManager;
import name.modid.combat.GhoulDamageHandler;
import name.modid.command.GhoulCraftCommand;
import name.modid.item.HumanFleshDropHandler;
import name.modid.item.ModItems;
import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.network.GhoulCraftNetworking;
import name.modid.network.SlashGrabS2CPayload;
import name.modid.role.GhoulRcRegeneration;
import name.modid.role.GhoulRoleEvents;
import name.modid.sound.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: registers content, events and commands, then runs the per-tick grab, attack,
 * stun and regeneration updates on the server.
 */
public class GhoulCraft implements ModInitializer {

    public static final String MOD_ID = "ghoulcraft";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("GhoulCraft initializing...");

        // Register items, sounds, networking
        ModItems.register();
        ModSounds.register();
        GhoulCraftNetworking.registerC2SPackets();

        // Register ghoul events, drops and commands
        GhoulRoleEvents.register();
        HumanFleshDropHandler.register();
        GhoulDamageHandler.register();
        GhoulRcRegeneration.register();
        GhoulCraftCommand.register();

        // Server tick — decay kagune temporary states, run attacks, handle slash grab
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // One tick value shared by the timer decay and stun expiry below, so both measure
            // against the same server tick.
            long tick = server.getTickCount();
            // Handle death cancellations first so we can notify clients
            List<UUID> deathReleased = KaguneManager.cancelSlashIfDead(server);
            // Then decay timers — returns victims freed by natural expiry
            List<UUID> releasedTargets = KaguneManager.tickStates(tick);
            // Apply buffered kagune attack damage
            KaguneAttackHandler.tick(server);
            // Expire combat stuns
            CombatStunManager.tick(server, tick);
            GhoulRcRegeneration.tick(server, tick);
            // Keep grabbed victims frozen
            KaguneManager.freezeGrabbedPlayers(server);
            // Broadcast grabbed=false to all clients for every released target
            releasedTargets.addAll(deathReleased);
            // Sent to every online player, not only the victim. Each client clears its own grab
            // state for that target, and only the victim's client also restores its camera.
            for (UUID targetId : releasedTargets) {
                // Reuse the grab packet with grabbed=false to release any still-third-person clients
                SlashGrabS2CPayload releasePacket = new SlashGrabS2CPayload(targetId, false);
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, releasePacket);
                }
            }
        });
    }
}
