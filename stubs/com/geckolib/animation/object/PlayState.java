// Stand-in for GeckoLib's PlayState: only what GhoulCraft calls.
package com.geckolib.animation.object;

public enum PlayState {
    CONTINUE,
    STOP
}
