// Stand-in for Minecraft's ClientLevel: the client's copy of the world and its players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    @Override
    public boolean isClientSide() {
        return true;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (AbstractClientPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    /** The players in this level, in the order they were added (the live list). */
    public List<AbstractClientPlayer> players() {
        return players;
    }
}
