// Stand-in for Minecraft's MinecraftServer: one overworld, a player list, a tick counter and a task queue.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();
    /** Player files, kept while this server runs. */
    private final Map<UUID, LivingEntity.SavedData> playerData = new HashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private ServerLevel overworld;
    private int tickCount;

    /** Host: a server whose saved data lives in worldDir/data. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Host: creates the overworld and fills the command dispatcher. */
    public void start() {
        overworld = new ServerLevel(this, worldDir.resolve("data"));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.INTEGRATED);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Host: the connected player with that name, or null. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.getName().getString().equals(name)) {
                return player;
            }
        }
        return null;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    /** Queued; it runs on the server's turn (runTasks). */
    public void executeIfPossible(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs queued tasks, including ones queued meanwhile; true if any ran. */
    public boolean runTasks() {
        boolean ran = false;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            ran = true;
        }
        return ran;
    }

    /** Host: one server tick; every entity ticks, then END_SERVER_TICK fires. */
    public void tickServer() {
        tickCount++;
        overworld.setGameTime(tickCount);
        for (Entity entity : new ArrayList<>(overworld.entities())) {
            if (!entity.isRemoved()) {
                entity.setOldPosAndRot();
                entity.tick();
            }
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Host: name connects (permission level 2 with op), loaded from its player file if it has one; beforeJoin sees the player and its connection before JOIN fires. */
    public ServerPlayer connect(String name, boolean op, Consumer<ServerPlayer> beforeJoin) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (playerList.getPlayer(uuid) != null) {
            throw new IllegalArgumentException(name + " is already connected");
        }
        ServerPlayer player = new ServerPlayer(overworld, uuid, name);
        Vec3 spawn = overworld.getSharedSpawnPos();
        player.setPos(spawn.x, spawn.y, spawn.z);
        player.setOldPosAndRot();
        LivingEntity.SavedData saved = playerData.get(uuid);
        if (saved != null) {
            player.load(saved);
        }
        player.connection = new ServerGamePacketListenerImpl(player);
        permissionLevels.put(uuid, op ? 2 : 0);
        playerList.placeNewPlayer(player);
        beforeJoin.accept(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection,
            payload -> ServerPlayNetworking.send(player, payload), this);
        return player;
    }

    /** Host: DISCONNECT fires, the player is saved, then it leaves the list and the level. */
    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        playerData.put(player.getUUID(), player.save());
        playerList.remove(player);
    }

    /** Host: every player disconnects, then dirty saved data is written. */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            disconnect(player);
        }
        overworld.getDataStorage().scheduleSave();
    }

    /** Host: 2 for players who joined as op, else 0. */
    public int permissionLevel(ServerPlayer player) {
        return permissionLevels.getOrDefault(player.getUUID(), 0);
    }
}
