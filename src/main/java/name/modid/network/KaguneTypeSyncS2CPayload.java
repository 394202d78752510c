/*
 * Syncs a player's kagune type name, keyed by player UUID, from server to client. The codec writes
 * the UUID and then the string, and the reader pulls them back in that exact order.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** S2C — 플레이어의 카구네 타입을 클라이언트에 동기화한다. */
public record KaguneTypeSyncS2CPayload(UUID playerId, String kaguneType) implements CustomPacketPayload {

    public static final Type<KaguneTypeSyncS2CPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_type_sync_s2c"));

    public static final StreamCodec<FriendlyByteBuf, KaguneTypeSyncS2CPayload> CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeUUID(p.playerId);
            // The type travels as a plain string, so any name the receiver cannot resolve still
            // decodes without error here.
            buf.writeUtf(p.kaguneType);
        },
        buf -> new KaguneTypeSyncS2CPayload(buf.readUUID(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
