// Stand-in for Minecraft's DataComponentType: only a type.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
