// Stand-in for Fabric API's PayloadTypeRegistry: keeps each payload type's codec for one direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<FriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry<FriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered");
        }
    }

    /** Host: the codec registered for type in this direction, or null. */
    @SuppressWarnings("unchecked")
    public StreamCodec<FriendlyByteBuf, CustomPacketPayload> codecFor(CustomPacketPayload.Type<?> type) {
        return (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codecs.get(type);
    }

    /** Host: sends payload over the wire in this direction: encoded with its codec, and the decoded copy returned. */
    public CustomPacketPayload transmit(CustomPacketPayload payload) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = codecFor(payload.type());
        if (codec == null) {
            throw new IllegalStateException("Payload type " + payload.type().id() + " is not registered in this direction");
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
