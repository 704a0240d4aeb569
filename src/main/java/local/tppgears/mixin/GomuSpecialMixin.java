/*
 * Cancels the target mod's Gomu special procedure before any of its body runs whenever
 * PrimeGears.nativeSpecial reports true for the entity. Otherwise the original procedure runs
 * unchanged.
 */
package local.tppgears.mixin;

import local.tppgears.PrimeGears;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the Gomu special procedure when PrimeGears handles the special itself. */
@Mixin(targets = "net.mcreator.trueprimepiecetwo.procedures.GomuspecialProcedure", remap = false)
public class GomuSpecialMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void tpp$special(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Calling cancel at HEAD makes execute return right away. The check is made again on every
		// call, so a false result still leaves the original special to run.
		if (PrimeGears.nativeSpecial(entity)) ci.cancel();
	}
}
