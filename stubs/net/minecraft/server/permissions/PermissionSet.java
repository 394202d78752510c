// Stand-in for Minecraft's PermissionSet: what a command source is allowed to do.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
