// Stand-in for Minecraft's Cow (Minecraft is not served by any registry here).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public Cow(Level level) {
        super(level);
        width = 0.9F; height = 1.4F; eyeHeight = 1.3F;
        m_21051_(Attributes.f_22276_).m_22100_(10); m_21153_(10);
    }
}
