// Stand-in for Minecraft's AbstractClientPlayer: a player on the client side, with its animation layers.
package net.minecraft.client.player;

import java.util.UUID;

import com.zigythebird.playeranim.api.PlayerAnimationFactory;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.createLayers(this);
    }
}
