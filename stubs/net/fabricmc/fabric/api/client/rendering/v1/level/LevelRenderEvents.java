// Stand-in for Fabric API's LevelRenderEvents: only what GhoulCraft calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    /** Fired once a frame after the entities, for mods to submit extra models. */
    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            listeners -> context -> {
                for (CollectSubmits listener : listeners) listener.collectSubmits(context);
            });

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
