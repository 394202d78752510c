/*
 * Builds four variable-range sound events in the ghoulcraft namespace as static constants, and
 * register() adds them to the game's built-in sound event registry so other code can play them.
 */
package name.modid.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class ModSounds {
    private static final String MOD_ID = "ghoulcraft";

    /**
     * A variable-range event has no fixed hearing distance; how far it carries follows the volume
     * it is played at.
     */
    public static final SoundEvent KAGUNE_ACTIVATE = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MOD_ID, "kagune_activate"));
    public static final SoundEvent KAGUNE_DISABLE = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MOD_ID, "kagune_disable"));
    public static final SoundEvent KAGUNE_ATTACK = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MOD_ID, "kagune_attack"));
    public static final SoundEvent KAGUNE_DOUBLEATTACK = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MOD_ID, "kagune_doubleattack"));

    /**
     * Each identifier here repeats the one used to build the matching constant; if the two drift
     * apart, an event is stored under a key that differs from its own location.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.SOUND_EVENT, Identifier.fromNamespaceAndPath(MOD_ID, "kagune_activate"), KAGUNE_ACTIVATE);
        Registry.register(BuiltInRegistries.SOUND_EVENT, Identifier.fromNamespaceAndPath(MOD_ID, "kagune_disable"), KAGUNE_DISABLE);
        Registry.register(BuiltInRegistries.SOUND_EVENT, Identifier.fromNamespaceAndPath(MOD_ID, "kagune_attack"), KAGUNE_ATTACK);
        Registry.register(BuiltInRegistries.SOUND_EVENT, Identifier.fromNamespaceAndPath(MOD_ID, "kagune_doubleattack"), KAGUNE_DOUBLEATTACK);
    }
}
