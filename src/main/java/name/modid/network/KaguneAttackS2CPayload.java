/*
 * Tells every client which attack index a player has started, so each can play the matching
 * animation. The server chooses the index, which is why the request payload has no fields.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server confirms attack — broadcasts to all for animation sync. */
public record KaguneAttackS2CPayload(UUID playerId, int attackIndex) implements CustomPacketPayload {
    public static final Type<KaguneAttackS2CPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_attack_s2c"));

    /**
     * The writer and reader keep the same order, UUID then a fixed four-byte int; reordering one
     * side alone would break decoding.
     */
    public static final StreamCodec<FriendlyByteBuf, KaguneAttackS2CPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeUUID(payload.playerId);
                        buf.writeInt(payload.attackIndex);
                    },
                    buf -> new KaguneAttackS2CPayload(buf.readUUID(), buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
