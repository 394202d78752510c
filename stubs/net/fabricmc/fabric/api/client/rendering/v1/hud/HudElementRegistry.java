// Stand-in for Fabric API's HudElementRegistry: only what GhoulCraft calls, plus the host's read.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** Host: the elements in drawing order. */
    public static List<HudElement> elements() {
        return Collections.unmodifiableList(new ArrayList<>(ELEMENTS.values()));
    }
}
