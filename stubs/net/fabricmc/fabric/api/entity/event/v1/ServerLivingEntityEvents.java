// Stand-in for Fabric API's ServerLivingEntityEvents: only what GhoulCraft calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    /** The first listener returning false cancels the damage. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class,
        listeners -> (entity, source, amount) -> {
            for (AllowDamage listener : listeners) {
                if (!listener.allowDamage(entity, source, amount)) {
                    return false;
                }
            }
            return true;
        });

    /** After an entity took damage, unless it was killed. */
    public static final Event<AfterDamage> AFTER_DAMAGE = EventFactory.createArrayBacked(AfterDamage.class,
        listeners -> (entity, source, baseDamageTaken, damageTaken, blocked) -> {
            for (AfterDamage listener : listeners) {
                listener.afterDamage(entity, source, baseDamageTaken, damageTaken, blocked);
            }
        });

    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
        listeners -> (entity, damageSource) -> {
            for (AfterDeath listener : listeners) {
                listener.afterDeath(entity, damageSource);
            }
        });

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
