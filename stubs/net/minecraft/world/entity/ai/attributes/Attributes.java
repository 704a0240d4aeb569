// Stand-in for Minecraft's Attributes (Minecraft is not served by any registry here).
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("max_health", 20), f_22278_ = new Attribute("knockback_resistance", 0),
        f_22279_ = new Attribute("movement_speed", 0.1), f_22281_ = new Attribute("attack_damage", 1),
        f_22284_ = new Attribute("armor", 0), f_22285_ = new Attribute("armor_toughness", 0);
    public static final List<Attribute> ALL = List.of(f_22276_, f_22281_, f_22279_, f_22284_, f_22285_, f_22278_);
}
