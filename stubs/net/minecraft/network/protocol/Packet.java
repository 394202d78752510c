// Stand-in for Minecraft's Packet: only what GhoulCraft calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
