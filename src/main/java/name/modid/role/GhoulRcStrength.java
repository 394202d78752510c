package name.modid.role;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 구테 플레이어의 카구네가 아닌, 전신 내구력을 RC 등급에 맞춰 갱신한다.
 */
public final class GhoulRcStrength {
    private static final Identifier MAX_HEALTH_MODIFIER =
        Identifier.fromNamespaceAndPath("ghoulcraft", "rc_max_health");

    private GhoulRcStrength() {}

    public static void refresh(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;

        float oldMaxHealth = player.getMaxHealth();
        // The ratio is taken before the modifier changes, so current health keeps its proportion.
        // A zero maximum counts as full.
        float healthRatio = oldMaxHealth > 0.0f ? player.getHealth() / oldMaxHealth : 1.0f;
        // Removing first means refreshes never stack, and non-ghouls or tier 0 end with no bonus
        // at all.
        maxHealth.removeModifier(MAX_HEALTH_MODIFIER);

        GhoulRoleManager manager = GhoulRoleManager.get(server);
        if (manager.isGhoul(player.getUUID())) {
            float multiplier = GhoulProgression.ghoulDurabilityMultiplier(manager.getRcCells(player.getUUID()));
            if (multiplier > 1.0f) {
                // Adds multiplier - 1 on the final total. A 1.6 multiplier adds 0.6, so 20 max
                // health becomes 32.
                // Permanent, so it is saved with the player and a rejoin loads health against
                // the boosted maximum.
                maxHealth.addPermanentModifier(new AttributeModifier(
                    MAX_HEALTH_MODIFIER,
                    multiplier - 1.0f,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        float newMaxHealth = player.getMaxHealth();
        if (Math.abs(newMaxHealth - oldMaxHealth) > 0.001f) {
            // Health is only rescaled when the maximum actually changed. For example, 10 of 20
            // becomes 16 of 32.
            player.setHealth(Math.max(0.0f, Math.min(newMaxHealth, healthRatio * newMaxHealth)));
        }
    }
}
