/*
 * Sends an RC cell count to a client as a fixed four-byte int. Unlike the role and eye payloads it
 * carries no player UUID, so the value describes whoever receives it.
 */
package name.modid.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Syncs the player's current RC cell count to the client. */
public record GhoulProgressS2CPayload(int rcCells) implements CustomPacketPayload {
    public static final Type<GhoulProgressS2CPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "ghoul_progress_s2c"));

    /**
     * The writer and reader must stay paired as writeInt and readInt; changing only one side would
     * misread every following byte.
     */
    public static final StreamCodec<FriendlyByteBuf, GhoulProgressS2CPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeInt(payload.rcCells),
                    buf -> new GhoulProgressS2CPayload(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
