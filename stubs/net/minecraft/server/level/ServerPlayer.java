// Stand-in for Minecraft's ServerPlayer: only what GhoulCraft and the host call.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** overlay: the action bar instead of chat. */
    public void sendSystemMessage(Component message, boolean overlay) {
        Host.print((overlay ? "[actionbar " : "[chat ") + getName().getString() + "] " + message.getString());
    }
}
