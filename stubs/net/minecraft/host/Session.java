// Stand-in host: the game's main for one single-player session (integrated server and client in one JVM), driven by host actions read one a line.
package net.minecraft.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.MixinAgent;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Session {
    /** Upper bound on task rounds per tick, so two sides that keep queueing work cannot hang a tick. */
    private static final int MAX_TASK_ROUNDS = 100;

    private final Path worldDir;
    private final ClientVerbs clientVerbs = new ClientVerbs();
    private MinecraftServer server;
    private ServerVerbs serverVerbs;
    private UUID localPlayer;

    public Session(Path worldDir) {
        this.worldDir = worldDir;
        FabricLoaderImpl.invokeEntrypoints();
        MixinAgent.checkApplied();
        startServer();
    }

    public static void main(String[] args) throws IOException {
        Session session = new Session(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            session.handle(line);
        }
        session.close();
    }

    public void handle(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        Host.print("> " + text);
        String[] words = text.split("\\s+");
        String verb = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // The raw rest keeps a trailing space, which tab completion reads as "next word".
        String rest = line.stripLeading().substring(verb.length()).replaceFirst("^\\s", "");
        try {
            switch (verb) {
                case "join" -> join(args);
                case "leave" -> leave(args);
                case "tick" -> tick(args.length > 0 ? Integer.parseInt(args[0]) : 1);
                case "restart" -> restart();
                default -> {
                    if (!serverVerbs.handle(verb, rest) && !clientVerbs.handle(verb, args)) {
                        Host.print("error: unknown action " + verb);
                    }
                }
            }
        } catch (RuntimeException e) {
            Host.print("error: " + e.getMessage());
        }
    }

    /** Stops the server, saving the world. */
    public void close() {
        stopServer();
    }

    private void startServer() {
        server = new MinecraftServer(worldDir);
        server.start();
        serverVerbs = new ServerVerbs(server);
    }

    private void stopServer() {
        server.stop();
        if (localPlayer != null) {
            localPlayer = null;
            Minecraft.getInstance().disconnect();
        }
    }

    private void join(String[] args) {
        if (args.length < 1 || args.length > 2 || (args.length == 2 && !args[1].equals("op"))) {
            throw new IllegalArgumentException("usage: join NAME [op]");
        }
        boolean local = localPlayer == null;
        ServerPlayer player = server.connect(args[0], args.length == 2, joined -> {
            if (!local) return;
            // The local client's connection is up before the join event sends its first packets.
            Minecraft mc = Minecraft.getInstance();
            UUID uuid = joined.getUUID();
            localPlayer = uuid;
            mc.joinWorld(uuid, args[0]);
            mc.serverPayloads = payload -> ServerPlayNetworking.receive(server.getPlayerList().getPlayer(uuid), payload);
            joined.connection.clientPayloads = ClientPlayNetworking::deliver;
            joined.connection.clientPackets = mc::handlePacket;
        });
        Host.print("[join] " + player.getName().getString() + (local ? " (local client)" : ""));
    }

    private void leave(String[] args) {
        if (args.length != 1) throw new IllegalArgumentException("usage: leave NAME");
        ServerPlayer player = server.getPlayerByName(args[0]);
        if (player == null) throw new IllegalArgumentException("no player named " + args[0]);
        server.disconnect(player);
        if (player.getUUID().equals(localPlayer)) {
            localPlayer = null;
            Minecraft.getInstance().disconnect();
        }
    }

    /**
     * Server and client both tick on the calling thread, and time moves only when this runs,
     * whereas the game runs its integrated server on a thread of its own on a fixed clock.
     */
    private void tick(int count) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < count; i++) {
            server.tickServer();
            for (int round = 0; round < MAX_TASK_ROUNDS && (server.runTasks() | mc.runTasks()); round++) {
            }
            if (localPlayer != null) {
                mc.tick(server.getPlayerList().getPlayers(), server.overworld().getGameTime());
            }
        }
    }

    private void restart() {
        stopServer();
        startServer();
    }
}
