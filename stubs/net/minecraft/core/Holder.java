// Stand-in for Minecraft's Holder: only what the stand-ins need (the held value).
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
    T value();
}
