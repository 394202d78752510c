/*
 * Tells clients which entity a SLASH grab concerns and whether it is now held or released. The
 * UUID and flag are written and read back in that order under this payload's own channel
 * identifier.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** S2C — SLASH grab 대상과 잡힘 여부를 클라이언트에 동기화한다. */
public record SlashGrabS2CPayload(UUID targetId, boolean grabbed) implements CustomPacketPayload {

    public static final Type<SlashGrabS2CPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("ghoulcraft", "slash_grab_s2c"));

    public static final StreamCodec<FriendlyByteBuf, SlashGrabS2CPayload> CODEC = StreamCodec.of(
        (buf, payload) -> {
            buf.writeUUID(payload.targetId);
            // One boolean covers both the grab and the release, so a single payload type handles
            // both transitions.
            buf.writeBoolean(payload.grabbed);
        },
        buf -> new SlashGrabS2CPayload(buf.readUUID(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
