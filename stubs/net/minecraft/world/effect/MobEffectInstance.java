// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** Host. */
    public Holder<MobEffect> getEffect() {
        return effect;
    }

    /** Host: ticks left. */
    public int getDuration() {
        return duration;
    }

    /** Host. */
    public int getAmplifier() {
        return amplifier;
    }

    /** Host: counts one tick down; false once it has run out. */
    public boolean tick() {
        return --duration > 0;
    }
}
