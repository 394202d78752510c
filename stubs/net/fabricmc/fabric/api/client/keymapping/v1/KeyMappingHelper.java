// Stand-in for Fabric API's KeyMappingHelper: only what GhoulCraft calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    /** Adds the mapping to the game options, where the client's key handling finds it. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        Minecraft.getInstance().options.keyMappings.add(keyMapping);
        return keyMapping;
    }
}
