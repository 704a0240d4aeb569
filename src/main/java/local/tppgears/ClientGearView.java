/*
 * Runs a client-side showcase camera: an ArmorStand becomes the camera entity and either orbits
 * the local player or holds a fixed angle around them. receive starts the view or switches its
 * mode, saving the prior camera type, yaw, health and position only on the first call. The client
 * tick then repositions the stand every tick and calls stop once any exit condition holds. While
 * camera is non-null, the other handlers freeze movement input, cancel interaction keys and hide
 * the hand and crosshair. stop, also run on logout, gives the camera back to the player and
 * restores the saved camera type.
 */
package local.tppgears;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tpp_gears", value = Dist.CLIENT)
public final class ClientGearView {
  /**
   * yaw, health and start are captured once when the view opens and stay fixed across mode
   * switches. ticks counts ticks since the last receive and drives both the orbit angle and the
   * time limit.
   */
  private static ArmorStand camera; private static CameraType previous; private static int mode, ticks; private static float yaw, health;
  private static Vec3 start;

  static boolean active() { return camera != null; }

  static void receive(int wanted) {
    // Values outside 0..4 are ignored. Mode 0 orbits, and modes 1 to 3 hold the camera at 0, 90
    // and 180 degrees from the saved yaw.
    if (wanted < 0 || wanted > 4) return;
    // Mode 4 closes the view.
    if (wanted == 4) { stop(); return; }
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_()) return;
    // Saved state is taken only on the first start, so switching modes keeps the original
    // baseline.
    if (camera == null) {
      previous = mc.f_91066_.m_92176_(); yaw = mc.f_91074_.m_146908_(); health = mc.f_91074_.m_21223_();
      start = mc.f_91074_.m_20182_(); camera = new ArmorStand(mc.f_91073_, mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() + 1, mc.f_91074_.m_20189_());
    }
    // Resetting ticks restarts both the orbit angle and the time limit. position(true) writes
    // matching previous-tick values, so the first frame does not interpolate from the stand's
    // spawn point.
    mode = wanted; ticks = 0; mc.f_91066_.m_92157_(CameraType.FIRST_PERSON); position(true); mc.m_91118_(camera);
  }

  static void stop() {
    Minecraft mc = Minecraft.m_91087_();
    // The player is restored as camera only if the stand still holds that role, so any other
    // camera set in the meantime is left alone.
    if (camera != null) { if (mc.m_91288_() == camera) mc.m_91118_(mc.f_91074_); if (previous != null) mc.f_91066_.m_92157_(previous); }
    camera = null; previous = null;
  }

  private static void position(boolean initial) {
    Minecraft mc = Minecraft.m_91087_(); if (camera == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
    // Example: in mode 0 at tick 40 the angle is the saved yaw plus 60 degrees, completing a full
    // circle every 240 ticks.
    LocalPlayer p = mc.f_91074_; double angle = Math.toRadians(yaw + (mode == 0 ? ticks * 1.5 : mode == 1 ? 0 : mode == 2 ? 90 : 180));
    // The camera point lies 4 blocks horizontally from a focus 1.2 above the player's position,
    // and 0.4 higher than that focus.
    Vec3 focus = p.m_20182_().m_82520_(0, 1.2, 0), desired = focus.m_82520_(-Math.sin(angle) * 4, .4, Math.cos(angle) * 4);
    BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(focus, desired, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, p));
    // On a block hit, the point is pulled 0.25 back from the hit toward the focus, which keeps it
    // off the block surface.
    if (hit.m_6662_() != HitResult.Type.MISS) desired = hit.m_82450_().m_82549_(focus.m_82546_(desired).m_82541_().m_82490_(.25));
    Vec3 old = camera.m_20182_(); float oldYaw = camera.m_146908_(), oldPitch = camera.m_146909_();
    // Place the camera entity so that its eyes sit at the desired point.
    Vec3 origin = desired.m_82492_(0, camera.m_20192_(), 0);
    // ry and rx aim the view from the camera point at the focus; rx is negative when the focus is
    // above the camera.
    Vec3 d = focus.m_82546_(desired); float ry = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)), rx = (float) -Math.toDegrees(Math.atan2(d.f_82480_, d.m_165924_()));
    // Adding the wrapped difference keeps yaw continuous across the ±180 seam, so interpolation
    // between the old and new yaw takes the short way.
    if (!initial) ry = oldYaw + Mth.m_14177_(ry - oldYaw);
    camera.m_146884_(origin); camera.m_146922_(ry); camera.m_5616_(ry); camera.m_146926_(rx);
    // After the first placement the previous-tick values keep the old pose, so motion between
    // ticks is interpolated. On the initial placement they equal the new pose.
    camera.f_19854_ = initial ? origin.f_82479_ : old.f_82479_; camera.f_19855_ = initial ? origin.f_82480_ : old.f_82480_; camera.f_19856_ = initial ? origin.f_82481_ : old.f_82481_;
    camera.f_19859_ = initial ? ry : oldYaw; camera.f_20886_ = camera.f_19859_; camera.f_19860_ = initial ? rx : oldPitch;
  }

  @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
    if (e.phase != TickEvent.Phase.END || camera == null) return; Minecraft mc = Minecraft.m_91087_(); LocalPlayer p = mc.f_91074_;
    // The view ends if the player is hurt below the starting health or moves more than 12 blocks
    // from the start (144 is 12 squared). It also ends when the stand stops being the camera, or
    // after 1200 ticks, which is a minute at 20 ticks per second.
    if (p == null || mc.f_91073_ == null || camera.m_9236_() != mc.f_91073_ || !p.m_6084_() || mc.f_91080_ != null || mc.m_91288_() != camera || p.m_21223_() < health || p.m_20182_().m_82557_(start) > 144 || ++ticks > 1200) { stop(); return; }
    position(false);
  }
  /**
   * Clears both movement axes and two boolean inputs so the player stays put while the camera is
   * away.
   */
  @SubscribeEvent public static void input(MovementInputUpdateEvent e) { if (camera != null) { var i = e.getInput(); i.f_108566_ = i.f_108567_ = 0; i.f_108572_ = i.f_108573_ = false; } }
  /**
   * Cancelling with the swing disabled blocks the key's action without an arm swing.
   */
  @SubscribeEvent public static void interact(InputEvent.InteractionKeyMappingTriggered e) { if (camera != null) { e.setCanceled(true); e.setSwingHand(false); } }
  @SubscribeEvent public static void hand(RenderHandEvent e) { if (camera != null) e.setCanceled(true); }
  @SubscribeEvent public static void overlay(RenderGuiOverlayEvent.Pre e) { if (camera != null && e.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) e.setCanceled(true); }
  /**
   * Clears state so a camera tied to the old level is not carried into the next session.
   */
  @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { stop(); }
}
