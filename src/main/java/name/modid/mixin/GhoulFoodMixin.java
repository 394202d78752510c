/*
 * Changes what eating does on the server according to whether the eater is a ghoul and whether the
 * item is ghoul food. A HEAD hook on finishUsingItem records its plan in fields on the stack
 * itself, vanilla then applies the food, and a TAIL hook on the same call acts on those fields and
 * resets them. A ghoul eating ghoul food gains RC cells. When role and food disagree, the hunger
 * and saturation gained are undone and status effects are applied as a penalty.
 */
package name.modid.mixin;

import name.modid.item.ModItems;
import name.modid.role.GhoulProgression;
import name.modid.role.GhoulRoleEvents;
import name.modid.role.GhoulRoleManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class GhoulFoodMixin {
    /**
     * Food level from before eating, or -1 when nothing is saved. A real food level is never
     * negative, so the TAIL hook's >= 0 test tells the two cases apart.
     */
    @Unique
    private int ghoulcraft$savedFoodLevel = -1;
    @Unique
    private float ghoulcraft$savedSaturation = -1f;
    /**
     * True when the snapshot belongs to a ghoul eating ordinary food, so weakness is added on top
     * of the shared penalties.
     */
    @Unique
    private boolean ghoulcraft$applyWeakness = false;
    /**
     * RC cells to award once eating finishes; 0 means none are pending.
     */
    @Unique
    private int ghoulcraft$pendingRc = 0;

    private static final String FINISH_USING_ITEM_METHOD =
            "finishUsingItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/item/ItemStack;";

    @Inject(method = FINISH_USING_ITEM_METHOD, at = @At("HEAD"))
    private void ghoulcraft$beforeEat(Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> cir) {
        ItemStack stack = (ItemStack) (Object) this;
        // Client calls, non-player eaters and items without a food component leave every field
        // untouched.
        if (!level.isClientSide() && entity instanceof ServerPlayer player && stack.has(DataComponents.FOOD)) {
            boolean ghoul = GhoulRoleManager.isGhoul(player);
            boolean ghoulFood = ModItems.isGhoulFood(stack);
            if (ghoul && ghoulFood) {
                // Ghoul meat earns GHOUL_MEAT_RC and any other ghoul food earns HUMAN_MEAT_RC; the
                // award waits for the TAIL hook.
                ghoulcraft$pendingRc = ModItems.isGhoulMeat(stack) ? GhoulProgression.GHOUL_MEAT_RC : GhoulProgression.HUMAN_MEAT_RC;
            }
            // True exactly when role and food disagree. Taking the snapshot before vanilla adds
            // nutrition lets TAIL restore it: a ghoul at food 12 who eats bread ends at 12 again.
            if ((ghoul && !ghoulFood) || (!ghoul && ghoulFood)) {
                ghoulcraft$savedFoodLevel = player.getFoodData().getFoodLevel();
                ghoulcraft$savedSaturation = player.getFoodData().getSaturationLevel();
                ghoulcraft$applyWeakness = ghoul;
            }
        }
    }

    @Inject(method = FINISH_USING_ITEM_METHOD, at = @At("TAIL"))
    private void ghoulcraft$afterEat(Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> cir) {
        // Resets the counter after awarding so a later call on this stack cannot award twice, then
        // syncs progress and shows the total with its rating on the action bar.
        if (!level.isClientSide() && entity instanceof ServerPlayer player && ghoulcraft$pendingRc > 0) {
            GhoulRoleManager manager = GhoulRoleManager.get(player.level().getServer());
            int total = manager.addRcCells(player.getUUID(), ghoulcraft$pendingRc);
            ghoulcraft$pendingRc = 0;
            GhoulRoleEvents.syncProgress(player);
            player.sendSystemMessage(Component.literal("RC Cells: " + total + " (" + GhoulProgression.ratingFor(total) + ")"), true);
        }
        if (!level.isClientSide() && entity instanceof ServerPlayer player && ghoulcraft$savedFoodLevel >= 0) {
            player.getFoodData().setFoodLevel(ghoulcraft$savedFoodLevel);
            player.getFoodData().setSaturation(ghoulcraft$savedSaturation);
            ghoulcraft$savedFoodLevel = -1;
            ghoulcraft$savedSaturation = -1f;

            // This packet carries food and saturation as well as health, so sending it pushes the
            // restored values to the client right away.
            player.connection.send(new ClientboundSetHealthPacket(
                    player.getHealth(),
                    player.getFoodData().getFoodLevel(),
                    player.getFoodData().getSaturationLevel()
            ));

            // Penalties last 160 ticks (8 seconds), are shown with an icon but no particles, and
            // hunger uses amplifier 7. Weakness is added only for ghouls, then the flag is
            // cleared.
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 160, 7, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 160, 0, false, false, true));
            if (ghoulcraft$applyWeakness) {
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0, false, false, true));
            }
            ghoulcraft$applyWeakness = false;
        }
    }
}
