/*
 * Registers the combo key, default B, on the mod bus, and each client tick, called from
 * ClientGears.tick, polls it. For every press, it sends Action(3) to the server, but only when a
 * player and level exist, no screen is open, ClientGearView is inactive and the form is custom.
 */
package local.tppgears;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "tpp_gears", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ComboControls {
    /**
     * ClientGears.drawCombo also reads this mapping to show its key name in the combo prompts.
     */
    static final KeyMapping KEY = new KeyMapping("key.tpp_gears.combo", GLFW.GLFW_KEY_B, "key.categories.tpp_gears");

    @SubscribeEvent public static void register(RegisterKeyMappingsEvent event) { event.register(KEY); }

    static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        while (KEY.m_90859_()) if (mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null && !ClientGearView.active()
                && Forms.custom(ClientGears.form(mc.f_91074_))) PrimeGears.NET.sendToServer(new PrimeGears.Action(3));
    }
}
