/*
 * Sends one player's kagune on/off state and type name from server to client. The codec writes the
 * UUID, then the boolean, then the UTF string, and the reader must take them back in that same
 * order or every later field is misread.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S2C 패킷 — 카구네 활성 상태 동기화
 * 서버 → 클라이언트: 플레이어 카구네 on/off 상태와 타입
 */
public record KaguneToggleS2CPayload(
    UUID playerId,
    boolean active,
    String kaguneType
) implements CustomPacketPayload {

    public static final Type<KaguneToggleS2CPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_toggle_s2c"));

    public static final StreamCodec<FriendlyByteBuf, KaguneToggleS2CPayload> CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeUUID(p.playerId);
            buf.writeBoolean(p.active);
            buf.writeUtf(p.kaguneType);
        },
        buf -> new KaguneToggleS2CPayload(buf.readUUID(), buf.readBoolean(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
