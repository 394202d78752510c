/*
 * Tells clients which eye variant a given player shows. The player UUID says whose eyes these are,
 * so one payload can describe any player, not only the receiver.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GhoulEyeSyncS2CPayload(UUID playerId, int eyeVariant) implements CustomPacketPayload {
    public static final Type<GhoulEyeSyncS2CPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "ghoul_eye_sync_s2c"));

    /**
     * Fields are written and read in the same order, UUID then variant. The variant is a VarInt,
     * so small values take a single byte.
     */
    public static final StreamCodec<FriendlyByteBuf, GhoulEyeSyncS2CPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeUUID(payload.playerId);
                        buf.writeVarInt(payload.eyeVariant);
                    },
                    buf -> new GhoulEyeSyncS2CPayload(buf.readUUID(), buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
