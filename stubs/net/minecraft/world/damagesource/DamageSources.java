// Stand-in for Minecraft's DamageSources: only what GhoulCraft calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DamageSources {
    /** Players here hold nothing in hand. */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player, ItemStack.EMPTY);
    }
}
