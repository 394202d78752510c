// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    /** Host: the local client's payload inbox when this is its player, else null. */
    public Consumer<CustomPacketPayload> clientPayloads;
    /** Host: the local client's packet inbox when this is its player, else null. */
    public Consumer<Object> clientPackets;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        if (clientPackets != null) {
            clientPackets.accept(packet);
        }
    }
}
