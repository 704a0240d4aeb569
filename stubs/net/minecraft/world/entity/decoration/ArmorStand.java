// Stand-in for Minecraft's ArmorStand (Minecraft is not served by any registry here).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        width = 0.5F; height = 1.975F; eyeHeight = 1.7775F;
        m_6021_(x, y, z);
    }
}
