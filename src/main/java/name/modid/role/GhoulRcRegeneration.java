/*
 * Heals living ghoul players below full health every REGEN_INTERVAL_TICKS unless a recent hit
 * blocks it. The damage hook stores, per UUID, the server tick when healing may resume; tick
 * checks and clears that entry, and disconnect drops it. register must run once, and the tick
 * argument must share the getTickCount clock.
 */
package name.modid.role;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * 구테 플레이어의 RC 재생을 일정 주기로 적용한다.
 *
 * 피격 후에는 공격자가 플레이어인지에 따라 PVE/PVP 지연 동안 회복하지 않는다.
 */
public final class GhoulRcRegeneration {
    public static final int REGEN_INTERVAL_TICKS = 10;
    public static final int PVE_REGEN_DELAY_TICKS = 10;
    public static final int PVP_REGEN_DELAY_TICKS = 100;

    /**
     * Shared by the event callbacks and tick; a missing entry reads as 0, which means no block.
     */
    private static final Map<UUID, Long> blockedUntilTick = new ConcurrentHashMap<>();

    private GhoulRcRegeneration() {}

    public static void register() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            if (entity instanceof ServerPlayer player
                    && damageTaken > 0.0f
                    && GhoulRoleManager.isGhoul(player)) {
                recordDamage(player, source);
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
            blockedUntilTick.remove(handler.getPlayer().getUUID()));
    }

    private static void recordDamage(ServerPlayer player, DamageSource source) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        int delay = delayTicks(source.getEntity() instanceof ServerPlayer);
        // A newer hit overwrites the old deadline, so a PVE hit right after a PVP hit cuts the
        // wait from 100 to 10 ticks.
        blockedUntilTick.put(player.getUUID(), (long)server.getTickCount() + delay);
    }

    public static void tick(MinecraftServer server, long tick) {
        if (tick % REGEN_INTERVAL_TICKS != 0) return;
        GhoulRoleManager manager = GhoulRoleManager.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isAlive() || !manager.isGhoul(player.getUUID()) || player.getHealth() >= player.getMaxHealth()) continue;
            long readyTick = blockedUntilTick.getOrDefault(player.getUUID(), 0L);
            if (tick < readyTick) continue;
            // The two-argument remove deletes only if the value still equals readyTick, so a
            // deadline written by a newer hit in between is kept.
            blockedUntilTick.remove(player.getUUID(), readyTick);
            float healAmount = healPerPulse(manager.getRcCells(player.getUUID()));
            if (healAmount <= 0.0f) continue;
            player.heal(healAmount);
        }
    }

    static int delayTicks(boolean playerCaused) {
        return playerCaused ? PVP_REGEN_DELAY_TICKS : PVE_REGEN_DELAY_TICKS;
    }

    static float healPerPulse(int rcCells) {
        // With 3,000 RC (tier 2): 2.0 per second × 10 / 20 = 1.0 health per pulse; below 1,000 RC
        // it is 0 and no heal happens.
        return GhoulProgression.ghoulRegenerationPerSecond(rcCells) * REGEN_INTERVAL_TICKS / 20.0f;
    }
}
