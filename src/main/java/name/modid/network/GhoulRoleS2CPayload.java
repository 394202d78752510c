/*
 * Tells clients whether a given player is a ghoul. The UUID says which player, so this can sync
 * any player's status to any receiver.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → Client payload carrying a player's ghoul status.
 */
public record GhoulRoleS2CPayload(UUID playerId, boolean isGhoul) implements CustomPacketPayload {
    public static final Type<GhoulRoleS2CPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "ghoul_role_s2c"));

    /**
     * The layout is a UUID followed by one boolean byte. The reader pulls them in the same order,
     * and both sides must change together to stay in step.
     */
    public static final StreamCodec<FriendlyByteBuf, GhoulRoleS2CPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeUUID(payload.playerId);
                        buf.writeBoolean(payload.isGhoul);
                    },
                    buf -> new GhoulRoleS2CPayload(buf.readUUID(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
