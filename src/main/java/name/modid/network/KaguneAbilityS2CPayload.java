/*
 * Tells every client that a player has started an ability, so they can play its animation. It also
 * carries a target UUID used by abilities that grab another player.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server confirms ability activation — broadcasts to all for animation sync. */
public record KaguneAbilityS2CPayload(UUID playerId, int abilityIndex, UUID targetId) implements CustomPacketPayload {
    /** Sentinel value for abilities without a target. */
    public static final UUID NO_TARGET = new UUID(0, 0);
    public static final Type<KaguneAbilityS2CPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_ability_s2c"));

    /**
     * targetId is always written, with NO_TARGET filling the slot when there is none. This keeps
     * the layout fixed at UUID, int, UUID.
     */
    public static final StreamCodec<FriendlyByteBuf, KaguneAbilityS2CPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeUUID(payload.playerId);
                        buf.writeInt(payload.abilityIndex);
                        buf.writeUUID(payload.targetId);
                    },
                    buf -> new KaguneAbilityS2CPayload(buf.readUUID(), buf.readInt(), buf.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
