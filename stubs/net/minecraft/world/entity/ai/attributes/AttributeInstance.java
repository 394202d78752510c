// Stand-in for Minecraft's AttributeInstance: a base value and modifiers keyed by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    /** Host. */
    public AttributeInstance(Holder<Attribute> attribute) {
        this.baseValue = attribute.value().defaultValue;
    }

    public void removeModifier(Identifier id) {
        modifiers.remove(id);
    }

    /** Saved with its entity. */
    public void addPermanentModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    /** Host: the modifiers a save keeps (all are permanent here). */
    public List<AttributeModifier> permanentModifiers() {
        return List.copyOf(modifiers.values());
    }

    /** Host. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            value *= 1.0 + modifier.amount();
        }
        return value;
    }
}
