// Stand-in for the player animation library's PlayerAnimationFactory: only what GhoulCraft calls.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(Avatar player);

    final class FactoryHolder {
        private record Registration(Identifier id, int priority, PlayerAnimationFactory factory) {}

        private final List<Registration> factories = new ArrayList<>();
        private final Map<Avatar, Map<Identifier, IAnimation>> layers = new WeakHashMap<>();

        private FactoryHolder() {}

        public void registerFactory(Identifier id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Registration(id, priority, factory));
            factories.sort(Comparator.comparingInt(Registration::priority));
        }

        /** Host: called when a client-side player is created; gives it one layer per registered factory. */
        public void createLayers(Avatar avatar) {
            Map<Identifier, IAnimation> created = new LinkedHashMap<>();
            for (Registration registration : factories) {
                created.put(registration.id(), registration.factory().invoke(avatar));
            }
            layers.put(avatar, created);
        }

        IAnimation getLayer(Avatar avatar, Identifier id) {
            Map<Identifier, IAnimation> avatarLayers = layers.get(avatar);
            return avatarLayers == null ? null : avatarLayers.get(id);
        }
    }
}
