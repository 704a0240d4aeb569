// Stand-in for Forge's LivingFallEvent (Forge is not served by any registry here).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingFallEvent extends LivingEvent {
    /**
     * The distance is dropped, while Forge keeps it behind getDistance.
     */
    public LivingFallEvent(LivingEntity entity, float distance) { super(entity); }
}
