// Stand-in for Forge's LivingDropsEvent (Forge is not served by any registry here).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingDropsEvent extends LivingEvent {
    public LivingDropsEvent(LivingEntity entity) { super(entity); }
}
