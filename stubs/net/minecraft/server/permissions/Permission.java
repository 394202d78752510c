// Stand-in for Minecraft's Permission: a permission needing at least the given level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
