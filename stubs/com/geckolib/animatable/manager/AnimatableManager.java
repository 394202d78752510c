// Stand-in for GeckoLib's AnimatableManager: only what GhoulCraft calls.
package com.geckolib.animatable.manager;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnimatableManager {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    public Collection<AnimationController<?>> getControllers() {
        return controllers.values();
    }

    public record ControllerRegistrar(Map<String, AnimationController<?>> controllers) {
        /**
         * Takes one controller per call, whereas GeckoLib's add also accepts several at once.
         */
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
