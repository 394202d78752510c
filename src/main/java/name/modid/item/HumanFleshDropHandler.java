/*
 * Hooks the server-side after-death event so that villagers and players drop food items where they
 * died. Villagers and non-ghoul players drop human flesh; ghoul players drop ghoul meat and ghoul
 * shards instead, and any other entity drops nothing.
 */
package name.modid.item;

import name.modid.role.GhoulRoleManager;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;

public class HumanFleshDropHandler {
    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Deaths seen outside a ServerLevel are skipped, since spawnAtLocation is called with
            // the ServerLevel.
            if (!(entity.level() instanceof ServerLevel serverLevel)) return;

            if (entity instanceof Villager) {
                // nextInt(3) yields 0, 1 or 2, so each flesh or meat drop is 1 to 3 items.
                int amount = 1 + entity.getRandom().nextInt(3);
                entity.spawnAtLocation(serverLevel, new ItemStack(ModItems.HUMAN_FLESH, amount));
            } else if (entity instanceof ServerPlayer player) {
                if (GhoulRoleManager.isGhoul(player)) {
                    int meatAmount = 1 + entity.getRandom().nextInt(3);
                    // nextInt(8) yields 0 to 7, so a ghoul drops 3 to 10 shards.
                    int shardAmount = 3 + entity.getRandom().nextInt(8);
                    entity.spawnAtLocation(serverLevel, new ItemStack(ModItems.GHOUL_MEAT, meatAmount));
                    entity.spawnAtLocation(serverLevel, new ItemStack(ModItems.GHOUL_SHARD, shardAmount));
                } else {
                    int amount = 1 + entity.getRandom().nextInt(3);
                    entity.spawnAtLocation(serverLevel, new ItemStack(ModItems.HUMAN_FLESH, amount));
                }
            }
        });
    }
}
