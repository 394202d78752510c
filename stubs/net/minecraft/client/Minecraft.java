// Stand-in for Minecraft's Minecraft: the local client (its world copy, keys, tasks, ticks and frames).
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.host.Host;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.world.entity.player.Player;

/**
 * Drives the client by hand: the host joins, ticks and disconnects it, and every tick ends in
 * exactly one recorded frame, unlike the real client, whose frames run apart from its ticks.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    /** Host: where payloads sent to the server go while joined. */
    public Consumer<CustomPacketPayload> serverPayloads;
    /** Host: every player this client has seen, UUID to name, in order. */
    public final Map<UUID, String> seenPlayers = new LinkedHashMap<>();
    public final GameRenderer gameRenderer = new GameRenderer();
    private ClientPacketListener connection;
    private final Window window = new Window();
    /** Frames are drawn exactly on ticks. */
    private final DeltaTracker deltaTracker = runsNormally -> 0.0F;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Queues a task for the client's turn. */
    public void execute(Runnable task) {
        // Always queued until the host calls runTasks, even on the client's own thread, where the
        // real client runs the task at once.
        tasks.add(task);
    }

    /** Host: runs the queued tasks (and those they queue); true if any ran. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
            ran = true;
        }
        return ran;
    }

    /** Host: the client enters the world as this player. */
    public void joinWorld(UUID uuid, String name) {
        seenPlayers.clear();
        level = new ClientLevel();
        connection = new ClientPacketListener();
        player = new LocalPlayer(level, uuid, name, new KeyboardInput(options));
        addPlayer(player);
    }

    /** Host: the client leaves its world. */
    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        tasks.clear();
        gameRenderer.clear();
        player = null;
        level = null;
        connection = null;
    }

    /** Host: a vanilla packet from the server. */
    public void handlePacket(Object packet) {
        if (packet instanceof ClientboundSetHealthPacket health && player != null) {
            player.displayedHealth = health.getHealth();
            player.displayedFood = health.getFood();
            player.displayedSaturation = health.getSaturation();
        }
    }

    /**
     * Host: one client tick after the server's: mirror the server's players and game time, read the keys,
     * handle the attack key, tick the players, END_CLIENT_TICK, then one frame.
     */
    public void tick(List<? extends Player> serverPlayers, long gameTime) {
        if (player == null || level == null) return;
        level.setGameTime(gameTime);
        mirrorPlayers(serverPlayers);
        player.input.tick();
        handleKeybinds();
        for (AbstractClientPlayer p : new ArrayList<>(level.players())) p.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (player != null && level != null) gameRenderer.render(this);
    }

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) {
            if (!ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(this, player, 1)) {
                // No attack happens in this stub; a press that no callback cancels only prints a
                // swing line.
                Host.print("[swing] " + player.getName().getString());
            }
        }
    }

    private void mirrorPlayers(List<? extends Player> serverPlayers) {
        Set<UUID> present = new HashSet<>();
        for (Player source : serverPlayers) {
            UUID uuid = source.getUUID();
            present.add(uuid);
            Player copy = level.getPlayerByUUID(uuid);
            if (copy == null) {
                RemotePlayer remote = new RemotePlayer(level, uuid, source.getName().getString());
                addPlayer(remote);
                copy = remote;
            }
            copy.setPos(source.getX(), source.getY(), source.getZ());
            copy.xOld = source.xOld;
            copy.yOld = source.yOld;
            copy.zOld = source.zOld;
            copy.setYRot(source.getYRot());
            copy.yRotO = source.yRotO;
            copy.setXRot(source.getXRot());
            copy.yBodyRot = source.yBodyRot;
            copy.yBodyRotO = source.yBodyRotO;
            copy.setYHeadRot(source.getYHeadRot());
            copy.yHeadRotO = source.yHeadRotO;
            copy.setDeltaMovement(source.getDeltaMovement());
        }
        level.players().removeIf(p -> p != player && !present.contains(p.getUUID()));
    }

    private void addPlayer(AbstractClientPlayer added) {
        level.players().add(added);
        seenPlayers.put(added.getUUID(), added.getName().getString());
    }
}
