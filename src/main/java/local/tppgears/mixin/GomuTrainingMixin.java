/*
 * After the target mod's Gomu skill action runs, credits stamina training with fruit use for the
 * odd move numbers 1 through 11. The skill action itself is left unchanged.
 */
package local.tppgears.mixin;

import local.tppgears.StaminaTraining;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports Gomu moves 1, 3, 5, 7, 9 and 11 to stamina training as fruit use. */
@Mixin(targets = "net.mcreator.trueprimepiecetwo.procedures.GomuskillsactionProcedure", remap = false)
public class GomuTrainingMixin {
	/**
	 * A TAIL injection runs once the original body reaches its final return and cannot cancel it,
	 * so training is credited after the skill has acted.
	 */
	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void tpp$training(LevelAccessor world, double x, double y, double z, Entity entity, double move,
			String cooldown, CallbackInfo ci) {
		// move is a double, so only the exact values 1, 3, 5, 7, 9 and 11 match. Even moves, 13
		// and fractional values such as 1.5 are not reported.
		if (move == 1 || move == 3 || move == 5 || move == 7 || move == 9 || move == 11)
			StaminaTraining.fruitUse(entity);
	}
}
