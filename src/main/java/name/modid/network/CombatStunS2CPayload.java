/*
 * Carries the number of stun ticks left from the server to a client. The value is a single
 * fixed-width int, and the type identifier here is what the networking class registers for the
 * clientbound direction.
 */
package name.modid.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CombatStunS2CPayload(int remainingTicks) implements CustomPacketPayload {
    public static final Type<CombatStunS2CPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "combat_stun_s2c"));

    public static final StreamCodec<FriendlyByteBuf, CombatStunS2CPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeInt(payload.remainingTicks),
                    buf -> new CombatStunS2CPayload(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
