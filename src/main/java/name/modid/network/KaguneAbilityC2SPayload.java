/*
 * Asks the server to use one kagune ability by index. The codec accepts any int, and the server
 * receiver checks range, RC unlock and cooldown before acting.
 */
package name.modid.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client requests activation of a kagune ability. */
public record KaguneAbilityC2SPayload(int abilityIndex) implements CustomPacketPayload {
    public static final Type<KaguneAbilityC2SPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_ability_c2s"));

    /**
     * The index is written as a fixed four-byte int, so negative or very large values arrive
     * intact for the server to reject.
     */
    public static final StreamCodec<FriendlyByteBuf, KaguneAbilityC2SPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeInt(payload.abilityIndex),
                    buf -> new KaguneAbilityC2SPayload(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
