// Stand-in for GeckoLib's AnimationTest: only what GhoulCraft calls.
package com.geckolib.animation.state;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;

/** renderTime is in ticks. */
public record AnimationTest<T extends GeoAnimatable>(AnimationController<T> controller, double renderTime) {
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation, renderTime);
        return PlayState.CONTINUE;
    }
}
