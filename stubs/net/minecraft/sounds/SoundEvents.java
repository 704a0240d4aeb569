// Stand-in for Minecraft's SoundEvents (Minecraft is not served by any registry here).
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_11893_ = new SoundEvent("entity.ender_dragon.flap"),
        f_11894_ = new SoundEvent("entity.ender_dragon.growl"), f_11913_ = new SoundEvent("entity.generic.explode");
}
