// Stand-in for the other mod's Gomu special-key procedure, a mixin target (True Prime Piece 2 is not served by any registry here).
package net.mcreator.trueprimepiecetwo.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import org.spongepowered.asm.mixin.Mixins;

public class GomuspecialProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (Mixins.inject(GomuspecialProcedure.class, "execute", "HEAD", world, x, y, z, entity).isCancelled()) return;
        System.out.println("True Prime Piece handled the Gomu special key for " + entity.name());
        Mixins.inject(GomuspecialProcedure.class, "execute", "TAIL", world, x, y, z, entity);
    }
}
