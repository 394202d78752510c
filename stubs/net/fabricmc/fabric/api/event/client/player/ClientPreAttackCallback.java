// Stand-in for Fabric API's ClientPreAttackCallback: only what GhoulCraft calls.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Asked before the client handles an attack click; a listener returning true claims it. */
@FunctionalInterface
public interface ClientPreAttackCallback {
    Event<ClientPreAttackCallback> EVENT = EventFactory.createArrayBacked(ClientPreAttackCallback.class,
            listeners -> (client, player, clickCount) -> {
                for (ClientPreAttackCallback listener : listeners) {
                    if (listener.onClientPlayerPreAttack(client, player, clickCount)) return true;
                }
                return false;
            });

    boolean onClientPlayerPreAttack(Minecraft client, LocalPlayer player, int clickCount);
}
