package name.modid.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S2C 패킷 — 스킬 쿨타임 동기화
 * 서버 → 클라이언트: 특정 스킬의 남은 쿨타임 (틱 단위)
 *
 * @param abilityIndex 스킬 인덱스
 * @param remainingTicks 남은 쿨타임 (0이면 사용 가능)
 */
public record KaguneCooldownS2CPayload(int abilityIndex, long remainingTicks) implements CustomPacketPayload {

    public static final Type<KaguneCooldownS2CPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("ghoulcraft", "kagune_cooldown_s2c"));

    public static final StreamCodec<FriendlyByteBuf, KaguneCooldownS2CPayload> CODEC = StreamCodec.of(
        (buf, p) -> {
            // Fields are written as int then long, and the decoder reads them in that same order.
            // Both sides must change together.
            buf.writeInt(p.abilityIndex);
            buf.writeLong(p.remainingTicks);
        },
        buf -> new KaguneCooldownS2CPayload(buf.readInt(), buf.readLong())
    );

    /**
     * 서버의 종료 틱과 현재 서버 틱으로 남은 틱을 계산한다. 이미 지난 경우 0이 된다.
     */
    public static KaguneCooldownS2CPayload fromServerDeadline(
        int abilityIndex,
        long readyAtTick,
        long currentServerTick
    ) {
        // Clamped at zero so a deadline already past never sends negative ticks. For example,
        // ready at 1200 and now 1250 gives 0, and now 1100 gives 100.
        return new KaguneCooldownS2CPayload(
            abilityIndex,
            Math.max(0L, readyAtTick - currentServerTick)
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
