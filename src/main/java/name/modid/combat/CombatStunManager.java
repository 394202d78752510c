/*
 * Freezes living entities on the server. stun stores each entity's locked position, end tick and
 * an AI-restore flag in a shared concurrent map keyed by UUID, and sends stunned players the
 * remaining ticks. tick, driven once per server tick, then re-applies the freeze until the entry
 * expires. For a mob, it stops navigation and turns off AI; for any entity, it zeroes motion and
 * teleports it back to the locked spot.
 */
package name.modid.combat;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.network.CombatStunS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Temporarily freezes entities in place. */
public final class CombatStunManager {
    /**
     * restoreMobAi is true only when the first stun found a mob with AI on, so expiry turns back
     * on only AI that this class turned off.
     */
    private record Stun(Vec3 position, long endTick, boolean restoreMobAi) {
    }

    private static final Map<UUID, Stun> STUNS = new ConcurrentHashMap<>();

    private CombatStunManager() {
    }

    public static void stun(LivingEntity target, long currentTick, int durationTicks) {
        if (durationTicks <= 0) {
            return;
        }

        Stun existing = STUNS.get(target.getUUID());
        // A repeat stun keeps the first entry's flag. Re-reading isNoAi here would see the AI this
        // stun already disabled, record false, and leave the mob without AI when the stun ends.
        boolean restoreAi = existing != null ? existing.restoreMobAi()
            : target instanceof Mob mob && !mob.isNoAi();
        Vec3 lockedPosition = existing != null ? existing.position() : target.position();
        // A repeat stun can extend but never shorten the freeze: existing end 120, now 100,
        // duration 10 gives max(120, 110) = 120.
        long endTick = existing != null
            ? Math.max(existing.endTick(), currentTick + durationTicks)
            : currentTick + durationTicks;

        if (target instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setNoAi(true);
        }
        STUNS.put(target.getUUID(), new Stun(lockedPosition, endTick, restoreAi));
        target.setDeltaMovement(Vec3.ZERO);
        if (target instanceof ServerPlayer player) {
            // At least 1 tick is sent, and values past Integer.MAX_VALUE are clamped before the
            // int cast.
            long remaining = Math.max(1L, endTick - currentTick);
            ServerPlayNetworking.send(player,
                new CombatStunS2CPayload((int) Math.min(Integer.MAX_VALUE, remaining)));
        }
    }

    /**
     * Runs once per server tick. Entries are dropped when the entity is gone, dead or past
     * endTick. Otherwise the freeze is re-applied. A mob whose AI this stun turned off keeps its
     * entry while it is not loaded, because it was saved without AI and gets it back only here.
     */
    public static void tick(MinecraftServer server, long currentTick) {
        Iterator<Map.Entry<UUID, Stun>> iterator = STUNS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Stun> entry = iterator.next();
            Entity entity = findEntity(server, entry.getKey());
            Stun stun = entry.getValue();
            // An unloaded entity without the restore flag falls through to removal below, because
            // null is not a LivingEntity.
            if (entity == null && stun.restoreMobAi()) {
                continue;
            }
            if (!(entity instanceof LivingEntity living)
                || !living.isAlive()
                || currentTick >= stun.endTick()) {
                if (entity instanceof Mob mob && stun.restoreMobAi()) {
                    mob.setNoAi(false);
                }
                iterator.remove();
                continue;
            }

            if (living instanceof Mob mob) {
                mob.getNavigation().stop();
                mob.setNoAi(true);
            }
            living.setDeltaMovement(Vec3.ZERO);
            // Teleporting back each tick undoes any movement from knockback or pushing since the
            // last tick, not just velocity.
            living.teleportTo(stun.position().x, stun.position().y, stun.position().z);
        }
    }

    /**
     * Checks every loaded level in turn and returns the first match, or null if none holds the
     * UUID.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }
}
