// Stand-in for Minecraft's AttributeInstance: a base value and modifiers by id (Minecraft is not served by any registry here).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeInstance(Attribute attribute) { base = attribute.defaultValue(); }

    public void m_22100_(double value) { base = value; }
    public void m_22120_(UUID id) { modifiers.remove(id); }
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    public Collection<AttributeModifier> modifiers() { return modifiers.values(); }

    /** The value: base plus additions, then times (1 + sum of base multipliers), then times each (1 + total multiplier). */
    public double m_22135_() {
        // Never clamped here, unlike Minecraft, which clamps to the attribute's range.
        double value = base, multiplier = 1;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADDITION) value += m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) multiplier += m.amount();
        value *= multiplier;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1 + m.amount();
        return value;
    }
}
