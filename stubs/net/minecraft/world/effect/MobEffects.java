// Stand-in for Minecraft's MobEffects: only what GhoulCraft calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> HUNGER = holder("hunger");
    public static final Holder<MobEffect> NAUSEA = holder("nausea");
    public static final Holder<MobEffect> WEAKNESS = holder("weakness");

    private MobEffects() {
    }

    private static Holder<MobEffect> holder(String name) {
        MobEffect effect = new MobEffect(Identifier.fromNamespaceAndPath("minecraft", name));
        // Unregistered holders here; Minecraft registers each effect in its registry.
        return () -> effect;
    }
}
