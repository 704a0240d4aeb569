// Stand-in for the other mod's Gomu skill action procedure, a mixin target (True Prime Piece 2 is not served by any registry here).
package net.mcreator.trueprimepiecetwo.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import org.spongepowered.asm.mixin.Mixins;

public class GomuskillsactionProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, double move, String cooldown) {
        if (Mixins.inject(GomuskillsactionProcedure.class, "execute", "HEAD", world, x, y, z, entity, move, cooldown).isCancelled()) return;
        System.out.println("True Prime Piece ran Gomu skill " + (int) move + " for " + entity.name());
        Mixins.inject(GomuskillsactionProcedure.class, "execute", "TAIL", world, x, y, z, entity, move, cooldown);
    }
}
