// Stand-in for Minecraft's SoundSource: only what GhoulCraft calls.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
