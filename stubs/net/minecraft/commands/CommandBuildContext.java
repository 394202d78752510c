// Stand-in for Minecraft's CommandBuildContext: passed to command registration, unused by GhoulCraft.
package net.minecraft.commands;

public class CommandBuildContext {
}
