/*
 * Filters damage to server players through Fabric's allow-damage event. Each hit is classified
 * into an attack kind, and GhoulDamagePolicy decides from that kind and the target's ghoul role.
 * When a hit is refused, the attacking player gets a red action-bar notice, throttled per attacker
 * through a map of the last tick a notice was sent.
 */
package name.modid.combat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.kagune.KaguneManager;
import name.modid.role.GhoulRoleManager;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Main gameplay rule:
 * - Ghouls are resistant to regular weapons/fists/bow/trident/mace
 * - Any attack coming from an active Kagune is allowed
 */
public final class GhoulDamageHandler {
    /**
     * Minimum gap in server ticks between two blocked-hit notices to the same attacker.
     */
    private static final long BLOCK_MESSAGE_COOLDOWN_TICKS = 30L;
    private static final Map<UUID, Long> lastBlockedMessageTicks = new ConcurrentHashMap<>();

    private GhoulDamageHandler() {
    }

    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(GhoulDamageHandler::allowDamage);
    }

    private static boolean allowDamage(LivingEntity entity, DamageSource source, float amount) {
        // Only player targets are filtered; mobs and other living entities always take the damage.
        if (!(entity instanceof ServerPlayer target)) {
            return true;
        }

        boolean targetIsGhoul = GhoulRoleManager.isGhoul(target);
        GhoulDamagePolicy.AttackKind attackKind = classify(source);
        boolean allowed = GhoulDamagePolicy.shouldAllowDamage(targetIsGhoul, attackKind);

        if (!allowed) {
            notifyBlockedAttacker(source);
        }

        return allowed;
    }

    /**
     * We look at the attacker first.
     * If the attacker is an active player using Kagune, this counts as a Kagune hit.
     */
    private static GhoulDamagePolicy.AttackKind classify(DamageSource source) {
        Entity attacker = source.getEntity();

        // The attacker is checked before the damage type, so an arrow from a player with an active
        // Kagune still counts as KAGUNE.
        if (attacker instanceof ServerPlayer player && KaguneManager.isKaguneActive(player.getUUID())) {
            return GhoulDamagePolicy.AttackKind.KAGUNE;
        }

        if (source.is(DamageTypes.ARROW) || source.is(DamageTypes.TRIDENT) || source.is(DamageTypes.SPEAR)) {
            return GhoulDamagePolicy.AttackKind.PROJECTILE;
        }

        // Mace smashes are matched before the player-attack branch, so they count as weapon hits
        // whether or not the attacker is a player.
        if (source.is(DamageTypes.MACE_SMASH)) {
            return GhoulDamagePolicy.AttackKind.NORMAL_WEAPON;
        }

        // Player melee splits on the held item: a non-empty stack means NORMAL_WEAPON, otherwise
        // BARE_HAND. Melee from non-players falls through to OTHER, which the policy allows.
        if (source.is(DamageTypes.PLAYER_ATTACK) && attacker instanceof ServerPlayer) {
            ItemStack weapon = source.getWeaponItem();
            if (weapon != null && !weapon.isEmpty()) {
                return GhoulDamagePolicy.AttackKind.NORMAL_WEAPON;
            }
            return GhoulDamagePolicy.AttackKind.BARE_HAND;
        }

        return GhoulDamagePolicy.AttackKind.OTHER;
    }

    private static void notifyBlockedAttacker(DamageSource source) {
        if (!(source.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        long tick = attacker.level().getServer().getTickCount();
        Long lastTick = lastBlockedMessageTicks.get(attacker.getUUID());
        // With a last notice at tick 100, a block at tick 120 (gap 20) stays silent, and one at
        // tick 130 (gap 30) sends a new notice.
        if (lastTick != null && tick - lastTick < BLOCK_MESSAGE_COOLDOWN_TICKS) {
            return;
        }

        lastBlockedMessageTicks.put(attacker.getUUID(), tick);
        // The true flag shows the text above the hotbar instead of in chat.
        attacker.sendSystemMessage(Component.literal(GhoulDamagePolicy.blockedDamageMessage())
            .withStyle(ChatFormatting.RED), true);
    }
}
