// Stand-in for Minecraft's LocalPlayer: the local client's own player and its keyboard input.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientInput input;
    /** Host: health and food as last sent by the server (-1 until a set-health packet arrives). */
    public float displayedHealth = -1.0F;
    public int displayedFood = -1;
    public float displayedSaturation = -1.0F;

    public LocalPlayer(ClientLevel level, UUID uuid, String name, ClientInput input) {
        super(level, uuid, name);
        this.input = input;
    }
}
