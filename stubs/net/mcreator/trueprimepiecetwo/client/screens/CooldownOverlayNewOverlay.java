// Stand-in for the other mod's cooldown overlay, a mixin target (True Prime Piece 2 is not served by any registry here).
package net.mcreator.trueprimepiecetwo.client.screens;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.spongepowered.asm.mixin.Mixins;

public class CooldownOverlayNewOverlay {
    @SubscribeEvent
    public static void eventHandler(RenderGuiEvent.Pre event) {
        if (Mixins.inject(CooldownOverlayNewOverlay.class, "eventHandler", "HEAD", event).isCancelled()) return;
        event.getGuiGraphics().m_280488_(Minecraft.m_91087_().f_91062_, "True Prime Piece cooldown overlay", 4, 200, 0xFFFFFFFF);
    }
}
