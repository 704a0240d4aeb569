/*
 * Client-side flight for custom forms. The key listener watches presses of the f_92089_ mapping,
 * and two presses within 7 ticks send a toggle through send. send turns pairs of key states into
 * forward, strafe and vertical axes and posts them in a GearPackets.FlightInput. While
 * GearAnimator reports flying in a custom form, tick resends input every other tick and sets
 * motion locally from GearFlight.velocity. It saves the m_20068_ value in oldGravity when flight
 * starts and restores it when flight ends.
 */
package local.tppgears;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "tpp_gears", value = Dist.CLIENT)
public final class FlightControls {
    /**
     * -100 means no recent press: for any world time of 0 or more, now minus it is at least 100,
     * well past the 7-tick window.
     */
    private static long lastJump = -100;
    /**
     * True from the first flying tick until flight ends, so oldGravity is captured only once per
     * flight.
     */
    private static boolean active;
    private static boolean oldGravity;

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || ClientGearView.active() || event.getAction() != GLFW.GLFW_PRESS
                || !mc.f_91066_.f_92089_.m_90832_(event.getKey(), event.getScanCode())) {
            return;
        }
        int gear = ClientGears.form(mc.f_91074_);
        if (!Forms.custom(gear)) {
            return;
        }
        // A second jump press within 7 ticks toggles flight.
        long now = mc.f_91073_.m_46467_();
        if (now - lastJump <= 7) {
            send(true);
            // Reset so a third quick press starts a new pair instead of toggling again; presses at
            // 50 and 56 toggle, but a press at 60 only records 60.
            lastJump = -100;
        } else {
            lastJump = now;
        }
    }

    static void send(boolean toggle) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // Each axis is one key's state minus its opposite's, so it is -1, 0 or 1, and holding both
        // keys gives 0.
        float forward = (mc.f_91066_.f_92085_.m_90857_() ? 1.0F : 0.0F) - (mc.f_91066_.f_92087_.m_90857_() ? 1.0F : 0.0F);
        float strafe = (mc.f_91066_.f_92088_.m_90857_() ? 1.0F : 0.0F) - (mc.f_91066_.f_92086_.m_90857_() ? 1.0F : 0.0F);
        float vertical = (mc.f_91066_.f_92089_.m_90857_() ? 1.0F : 0.0F) - (mc.f_91066_.f_92090_.m_90857_() ? 1.0F : 0.0F);
        // Axes are zeroed here instead of returning, so the packet and any toggle flag it carries
        // are still sent.
        if (mc.f_91080_ != null || ClientGearView.active()) {
            forward = 0;
            strafe = 0;
            vertical = 0;
        }
        PrimeGears.NET.sendToServer(new GearPackets.FlightInput(toggle, forward, strafe, vertical,
                mc.f_91080_ == null && mc.f_91066_.f_92091_.m_90857_()));
    }

    static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            active = false;
            lastJump = -100;
            return;
        }
        int gear = ClientGears.form(mc.f_91074_);
        if (GearAnimator.flying(mc.f_91074_) && Forms.custom(gear)) {
            if (!active) {
                oldGravity = mc.f_91074_.m_20068_();
                active = true;
            }
            if (mc.f_91074_.f_19797_ % 2 == 0) {
                send(false);
            }
            // Local motion reads the f_108618_ values, with strafe negated, instead of the key
            // states that send uses.
            float forward = mc.f_91080_ == null ? mc.f_91074_.f_108618_.f_108567_ : 0;
            float strafe = mc.f_91080_ == null ? -mc.f_91074_.f_108618_.f_108566_ : 0;
            float vertical = mc.f_91080_ == null && !ClientGearView.active()
                    ? (mc.f_91066_.f_92089_.m_90857_() ? 1.0F : 0.0F) - (mc.f_91066_.f_92090_.m_90857_() ? 1.0F : 0.0F) : 0;
            mc.f_91074_.m_20242_(true);
            mc.f_91074_.m_150110_().f_35935_ = false;
            mc.f_91074_.m_20256_(GearFlight.velocity(gear, mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_(),
                    forward, strafe, vertical, mc.f_91066_.f_92091_.m_90857_(), mc.f_91074_.f_19797_));
        } else if (active) {
            mc.f_91074_.m_20242_(oldGravity);
            active = false;
        }
    }
}
