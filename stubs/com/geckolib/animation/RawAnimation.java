// Stand-in for GeckoLib's RawAnimation: only what GhoulCraft calls.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    List<Stage> stages() {
        return stages;
    }

    /** One clip of the sequence; a non-looping stage holds its last frame. */
    public record Stage(String animationName, boolean loop) {}
}
