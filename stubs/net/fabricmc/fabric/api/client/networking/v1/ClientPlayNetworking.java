// Stand-in for Fabric API's ClientPlayNetworking: only what GhoulCraft calls, plus the host's delivery.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Context CONTEXT = Minecraft::getInstance;

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type)) return false;
        RECEIVERS.put(type, handler);
        return true;
    }

    /** Sends to the server: encoded with the serverbound codec, and a decoded copy handed over. */
    public static void send(CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadTypeRegistry.serverboundPlay().transmit(payload);
        Minecraft mc = Minecraft.getInstance();
        if (mc.serverPayloads != null) mc.serverPayloads.accept(copy);
    }

    /** Host: a payload that arrived from the server goes to its registered handler (none: ignored). */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
                (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, CONTEXT);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
