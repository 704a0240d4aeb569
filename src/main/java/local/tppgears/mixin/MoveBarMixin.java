/*
 * Suppresses the target mod's move-switch and cooldown HUD overlays by cancelling their
 * eventHandler before it draws. This happens whenever ClientGears.ownBar reports true, so the two
 * bars never render together.
 */
package local.tppgears.mixin;

import local.tppgears.ClientGears;

import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides the original move-switch and cooldown overlays while our own bar is shown. */
@Mixin(targets = {"net.mcreator.trueprimepiecetwo.client.screens.MoveSwitchOverlayOverlay",
		"net.mcreator.trueprimepiecetwo.client.screens.CooldownOverlayNewOverlay"}, remap = false)
public class MoveBarMixin {
	// One injection serves both target classes. Each must declare a static eventHandler taking
	// RenderGuiEvent.Pre for the injection to apply.
	@Inject(method = "eventHandler", at = @At("HEAD"), cancellable = true, remap = false)
	private static void tpp$bar(RenderGuiEvent.Pre e, CallbackInfo ci) {
		if (ClientGears.ownBar()) ci.cancel();
	}
}
