/*
 * A request with no fields: its arrival alone asks the server to start the next attack, and the
 * server chooses the attack index itself.
 */
package name.modid.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client requests a kagune attack. */
public record KaguneAttackC2SPayload() implements CustomPacketPayload {
    public static final Type<KaguneAttackC2SPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_attack_c2s"));

    /**
     * Both codec sides leave the buffer untouched, so the packet body is empty and any instance
     * decodes to an equal record.
     */
    public static final StreamCodec<FriendlyByteBuf, KaguneAttackC2SPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> { /* no fields */ },
                    buf -> new KaguneAttackC2SPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
