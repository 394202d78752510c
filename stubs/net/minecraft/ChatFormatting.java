// Stand-in for Minecraft's ChatFormatting: only what GhoulCraft calls.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    GREEN,
    RED
}
