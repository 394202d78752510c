// Stand-in for the player animation library's PlayerAnimationAccess: only what GhoulCraft calls.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public final class PlayerAnimationAccess {
    private PlayerAnimationAccess() {}

    /** The layer the factory registered under id made for this player, or null. */
    public static IAnimation getPlayerAnimationLayer(Avatar avatar, Identifier id) {
        return PlayerAnimationFactory.ANIMATION_DATA_FACTORY.getLayer(avatar, id);
    }
}
