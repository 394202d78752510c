// Stand-in for Minecraft's MobEffect: an effect named by its id.
package net.minecraft.world.effect;

import net.minecraft.resources.Identifier;

public final class MobEffect {
    private final Identifier id;

    MobEffect(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
