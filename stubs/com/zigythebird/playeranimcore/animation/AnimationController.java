// Stand-in for the player animation library's core AnimationController: only what GhoulCraft calls.
package com.zigythebird.playeranimcore.animation;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.enums.PlayState;

public abstract class AnimationController implements IAnimation {
    protected final AnimationStateHandler stateHandler;

    protected AnimationController(AnimationStateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    /** Picks what the layer plays when nothing was triggered. */
    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(AnimationController controller, Object state, Object animationSetter);
    }
}
