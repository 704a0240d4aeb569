/*
 * Cancels the target mod's use-skill key procedure at its start whenever PrimeGears.nativeUse
 * reports true for the entity.
 */
package local.tppgears.mixin;

import local.tppgears.PrimeGears;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the use-skill key procedure when PrimeGears handles the use itself. */
@Mixin(targets = "net.mcreator.trueprimepiecetwo.procedures.UseskillOnKeyPressedProcedure", remap = false)
public class UseSkillMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void tpp$use(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// The parameters repeat execute's signature, followed by the CallbackInfo that Mixin
		// requires. When nativeUse returns false, the original key handling runs as before.
		if (PrimeGears.nativeUse(entity)) ci.cancel();
	}
}
