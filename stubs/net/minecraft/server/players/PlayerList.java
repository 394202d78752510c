// Stand-in for Minecraft's PlayerList: only what GhoulCraft and the host call.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Host: adds the player to the list and its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().entities().add(player);
    }

    /** Host: takes the player out of the list and its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    /** Host: a new player entity (same UUID and name, at spawn, same connection) replaces the old; AFTER_RESPAWN fires. */
    public ServerPlayer respawn(ServerPlayer player) {
        ServerLevel level = player.level();
        ServerPlayer fresh = new ServerPlayer(level, player.getUUID(), player.getName().getString());
        Vec3 spawn = level.getSharedSpawnPos();
        fresh.setPos(spawn.x, spawn.y, spawn.z);
        fresh.setOldPosAndRot();
        fresh.connection = player.connection;
        if (fresh.connection != null) {
            fresh.connection.player = fresh;
        }
        players.set(players.indexOf(player), fresh);
        player.discard();
        level.entities().add(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, fresh, false);
        return fresh;
    }
}
