// Stand-in for Minecraft's ClientboundSetHealthPacket: only what GhoulCraft and the client call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Typed Packet<Object> here, unlike the game's Packet<ClientGamePacketListener>, and it has no
 * handle method or codec.
 */
public class ClientboundSetHealthPacket implements Packet<Object> {
    private final float health;
    private final int food;
    private final float saturation;

    public ClientboundSetHealthPacket(float health, int food, float saturation) {
        this.health = health;
        this.food = food;
        this.saturation = saturation;
    }

    public float getHealth() {
        return health;
    }

    public int getFood() {
        return food;
    }

    public float getSaturation() {
        return saturation;
    }
}
