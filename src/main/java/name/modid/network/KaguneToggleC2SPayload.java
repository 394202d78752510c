/*
 * Defines an empty client-to-server toggle request. Its codec writes no bytes and decoding only
 * builds a new instance, so the packet carries nothing beyond the channel identity in TYPE.
 */
package name.modid.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C2S 패킷 — 카구네 토글 요청
 * 클라이언트 → 서버 (내용 없음)
 */
public record KaguneToggleC2SPayload() implements CustomPacketPayload {

    public static final Type<KaguneToggleC2SPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_toggle_c2s"));

    /**
     * Both lambdas are no-ops, so each decoded packet is a fresh record with no fields.
     */
    public static final StreamCodec<FriendlyByteBuf, KaguneToggleC2SPayload> CODEC = StreamCodec.of(
        (buf, p) -> {},
        buf -> new KaguneToggleC2SPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
