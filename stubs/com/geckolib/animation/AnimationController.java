// Stand-in for GeckoLib's AnimationController: only what GhoulCraft calls.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;

import java.util.List;
import java.util.Map;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private int transitionTicks; // kept; this stand-in does not blend
    private double speed = 1.0;
    private RawAnimation currentAnimation;
    private int stageIndex;
    private RawAnimation.Stage stage;
    private double time; // ticks into the current stage (whole ticks stay exact)
    private double lastRenderTime = Double.NaN; // ticks
    private Map<String, Double> clipLengths = Map.of();

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public void setAnimationSpeed(double speed) {
        this.speed = speed;
    }

    public void setTransitionTicks(int ticks) {
        this.transitionTicks = ticks;
    }

    /** The stage playing, or null before any clip started. */
    public RawAnimation.Stage getTimeline() {
        return stage;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    /** Seconds into the current stage. */
    public double getCurrentTimelineTime() {
        return time / 20.0;
    }

    public boolean hasAnimationFinished() {
        return stage != null && !stage.loop() && stageIndex == currentAnimation.stages().size() - 1
                && time >= lengthOf(stage);
    }

    /** Starts the animation from its first stage unless it is already the current one. */
    public void setAnimation(RawAnimation animation, double renderTime) {
        if (currentAnimation != null && currentAnimation.stages().equals(animation.stages())) return;
        currentAnimation = animation;
        stageIndex = 0;
        stage = animation.stages().isEmpty() ? null : animation.stages().get(0);
        time = 0;
        lastRenderTime = renderTime;
    }

    /** One render pass: asks the predicate, then moves the clip time on to renderTime (ticks); lengths in seconds. */
    public void process(double renderTime, Map<String, Double> clipLengths) {
        this.clipLengths = clipLengths;
        if (Double.isNaN(lastRenderTime)) lastRenderTime = renderTime;
        if (handler.handle(new AnimationTest<>(this, renderTime)) == PlayState.STOP) {
            currentAnimation = null;
            stage = null;
            time = 0;
        }
        double delta = (renderTime - lastRenderTime) * speed;
        lastRenderTime = renderTime;
        if (stage != null) advance(delta);
    }

    private void advance(double delta) {
        time += delta;
        if (time <= 0) {
            time = 0;
            return;
        }
        List<RawAnimation.Stage> stages = currentAnimation.stages();
        while (true) {
            double length = lengthOf(stage);
            if (stage.loop()) {
                time = length > 0 ? time % length : 0;
                return;
            }
            if (time < length) return;
            if (stageIndex + 1 >= stages.size()) {
                time = length; // hold the last frame
                return;
            }
            time -= length;
            stage = stages.get(++stageIndex);
        }
    }

    /** In ticks. */
    private double lengthOf(RawAnimation.Stage stage) {
        return clipLengths.getOrDefault(stage.animationName(), 0.0) * 20.0;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }
}
