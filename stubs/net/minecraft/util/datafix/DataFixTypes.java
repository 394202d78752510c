// Stand-in for Minecraft's DataFixTypes: only what GhoulCraft calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
