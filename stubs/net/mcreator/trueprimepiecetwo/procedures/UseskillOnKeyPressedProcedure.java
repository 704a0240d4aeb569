// Stand-in for the other mod's use-skill key procedure, a mixin target (True Prime Piece 2 is not served by any registry here).
package net.mcreator.trueprimepiecetwo.procedures;

import net.mcreator.trueprimepiecetwo.network.TrueprimepiecetwoModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import org.spongepowered.asm.mixin.Mixins;

public class UseskillOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (Mixins.inject(UseskillOnKeyPressedProcedure.class, "execute", "HEAD", world, x, y, z, entity).isCancelled()) return;
        double move = entity.getCapability(TrueprimepiecetwoModVariables.PLAYER_VARIABLES_CAPABILITY).resolve().map(v -> v.moveselect).orElse(0.0);
        GomuskillsactionProcedure.execute(world, x, y, z, entity, move, "");
        Mixins.inject(UseskillOnKeyPressedProcedure.class, "execute", "TAIL", world, x, y, z, entity);
    }
}
