// Stand-in for Fabric API's ServerPlayNetworking: payloads really go through their registered codecs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** False when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().codecFor(type) == null) {
            throw new IllegalArgumentException("Cannot register handler: no serverbound payload type registered for " + type.id());
        }
        return HANDLERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes with the clientbound codec, decodes a copy and hands it to the player's client when it is here. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadTypeRegistry.clientboundPlay().transmit(payload);
        if (player.connection != null && player.connection.clientPayloads != null) {
            player.connection.clientPayloads.accept(copy);
        }
    }

    /** Host: a payload from player's client; its server receiver runs on the server's task queue. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) HANDLERS.get(payload.type());
        if (handler != null) {
            player.level().getServer().executeIfPossible(() -> handler.receive(payload, () -> player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        ServerPlayer player();
    }
}
