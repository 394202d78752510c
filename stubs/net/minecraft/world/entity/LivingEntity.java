// Stand-in for Minecraft's LivingEntity: health, the max-health attribute, effects, damage and knockback.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.host.Host;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private final AttributeInstance maxHealth = new AttributeInstance(Attributes.MAX_HEALTH);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;

    public LivingEntity(Level level, UUID uuid, String name) {
        super(level, uuid, name);
        this.health = getMaxHealth();
    }

    public float getHealth() {
        return health;
    }

    /** Clamped to 0..max health. */
    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) maxHealth.getValue();
    }

    public void heal(float amount) {
        if (health > 0.0f) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0f;
    }

    /** Host: what a save keeps of a living entity here: its health and permanent max-health modifiers. */
    public record SavedData(float health, List<AttributeModifier> modifiers) {}

    /** Host. */
    public SavedData save() {
        return new SavedData(health, maxHealth.permanentModifiers());
    }

    /** Host: the modifiers first, so the health is clamped to the loaded maximum. */
    public void load(SavedData data) {
        data.modifiers().forEach(maxHealth::addPermanentModifier);
        setHealth(data.health());
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attribute == Attributes.MAX_HEALTH ? maxHealth : null;
    }

    /** Kept when new, stronger, or as strong and longer than the one already there. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
            || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    /** Host. */
    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Asks ALLOW_DAMAGE, honours the hurt cooldown, takes the health; AFTER_DAMAGE, or AFTER_DEATH on death. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) {
            return false;
        }
        String name = getName().getString();
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            Host.print("[blocked] " + name + " took no damage");
            return false;
        }
        float taken = amount;
        if (invulnerableTime > 10) {
            // Within the cooldown only the part above the last hit lands.
            if (amount <= lastHurt) {
                return false;
            }
            taken = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        setHealth(health - taken);
        Host.print("[hurt] " + name + " took " + Host.num(taken) + ", health " + Host.num(health) + "/" + Host.num(getMaxHealth()));
        if (isDeadOrDying()) {
            Host.print("[death] " + name);
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            if (!(this instanceof Player)) {
                discard();
            }
        } else {
            ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, taken, taken, false);
        }
        return true;
    }

    /** Pushes away from (x, z): velocity halves, minus the direction times strength; y is kept. */
    public void knockback(double strength, double x, double z, DamageSource source, int unused) {
        if (strength <= 0.0) {
            return;
        }
        Vec3 velocity = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize();
        setDeltaMovement(new Vec3(velocity.x / 2.0 - push.x * strength, velocity.y, velocity.z / 2.0 - push.z * strength));
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    /** Health above a lowered max health is cut down; the hurt cooldown and effect durations count down. */
    @Override
    public void tick() {
        super.tick();
        if (health > getMaxHealth()) {
            health = getMaxHealth();
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        Iterator<MobEffectInstance> iterator = effects.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) {
                iterator.remove();
            }
        }
    }
}
