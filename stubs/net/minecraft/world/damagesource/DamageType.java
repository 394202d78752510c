// Stand-in for Minecraft's DamageType: only a type argument.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {
    }
}
