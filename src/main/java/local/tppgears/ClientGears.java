/*
 * Client-side store and renderer for gear forms. Packet handlers (visual, dashboard, stamina,
 * strike, combo) overwrite static fields. tick, on the END phase, counts the combo and dashboard
 * timers down locally and drops old strike effects. player swaps the player model for a Blockbench
 * form when the form is custom. hud draws the stamina bar, the combo panel and the move bar, and
 * effects draws lightning for gear 5 slot 3 strikes. logout resets most of this shared state so
 * nothing carries into the next session.
 */
package local.tppgears;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "tpp_gears", value = Dist.CLIENT)
public class ClientGears {
    /**
     * Maps entity id to the gear sent by the server; a gear of 0 removes the entry, so form()
     * falls back to the entity's own "gear" parameter.
     */
    private static final Map<Integer, Integer> FORMS = new HashMap<>();
    /**
     * Replaced whole by each dashboard packet; the six cooldowns are indexed by move slot 0-5 and
     * are counted down here every tick between packets.
     */
    private static GearPackets.Dashboard HUD = new GearPackets.Dashboard(0, 0, 0, new int[6]);
    private static final List<Effect> EFFECTS = new ArrayList<>();
    /**
     * Loaded together on the first custom-form render: four is used for gear 4, snake for gear 6,
     * and five for any other custom gear.
     */
    private static BlockbenchForm four;
    private static BlockbenchForm five;
    private static BlockbenchForm snake;
    private static double stamina;
    private static double staminaMaximum;
    private static boolean staminaKnown;
    /**
     * Once set by a failed load, custom rendering stays off for the rest of the run; logout does
     * not clear it.
     */
    private static boolean modelFailed;
    private static GearPackets.Combo COMBO = new GearPackets.Combo(0, 0, 0);

    public static void combo(GearPackets.Combo combo) { COMBO = combo; }

    private record Effect(GearPackets.Strike packet, long born) {}

    public static void visual(int id, int gear) { if (gear == 0) FORMS.remove(id); else FORMS.put(id, gear); }
    public static void dashboard(GearPackets.Dashboard dashboard) { HUD = dashboard; }
    /**
     * A reading with a NaN or infinite value is ignored and the last good values stay; negative
     * values are clamped to 0.
     */
    public static void stamina(GearPackets.Stamina reading) {
        if (Double.isFinite(reading.current()) && Double.isFinite(reading.maximum())) {
            stamina = Math.max(0, reading.current());
            staminaMaximum = Math.max(0, reading.maximum());
            staminaKnown = true;
        }
    }
    /**
     * The effect is stamped with the level's m_46467_ value so it can be aged; with no level the
     * packet still reaches AttackAim but draws no effect.
     */
    public static void strike(GearPackets.Strike packet) {
        AttackAim.receive(packet);
        if (Minecraft.m_91087_().f_91073_ != null)
            EFFECTS.add(new Effect(packet, Minecraft.m_91087_().f_91073_.m_46467_()));
    }
    /**
     * A value from a visual packet wins; otherwise the entity's "gear" parameter is truncated to
     * int.
     */
    static int form(Entity entity) { return FORMS.getOrDefault(entity.m_19879_(), (int) PrimeGears.parameter(entity, "gear")); }
    public static boolean ownBar() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && form(player) >= 4 && PrimeGears.combat(player);
    }
    /**
     * Hiding the stamina bar until a new reading arrives is done by clearing staminaKnown; loaded
     * models and modelFailed are kept.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        FORMS.clear(); EFFECTS.clear(); COMBO = new GearPackets.Combo(0, 0, 0); GearAnimator.clear(); SnakeVisuals.clear(); AttackAim.clear();
        staminaKnown = false;
        HUD = new GearPackets.Dashboard(0, 0, 0, new int[6]);
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each countdown drops by exactly one per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        ComboControls.tick();
        // Recovery drains first, and the window holds until recovery reaches 0: recovery 2 and
        // window 10 become (1,10), then (0,10), then (0,9).
        COMBO = new GearPackets.Combo(COMBO.step(), Math.max(0, COMBO.recovery() - 1), COMBO.recovery() > 0 ? COMBO.window() : Math.max(0, COMBO.window() - 1));
        // The cooldown array is cloned so the array held by the previous record is left unchanged
        // when the copy is decremented.
        var cds = HUD.cooldowns().clone();
        for (int i = 0; i < cds.length; i++) if (cds[i] > 0) cds[i]--;
        HUD = new GearPackets.Dashboard(HUD.gear(), Math.max(0, HUD.time() - 1), Math.max(0, HUD.recovery() - 1), cds);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            for (AbstractClientPlayer player : level.m_6907_()) {
                GearAnimator.update(player, form(player));
            }
            FlightControls.tick();
        }
        // An effect is dropped once its age exceeds the strike duration plus 7 ticks.
        if (level != null) EFFECTS.removeIf(effect -> level.m_46467_() - effect.born() > effect.packet().duration() + 7);
    }

    @SubscribeEvent public static void player(RenderPlayerEvent.Pre event) {
        int gear = form(event.getEntity());
        if (Forms.custom(gear) && !modelFailed) {
            try {
                // An exception while loading any model logs it, sets modelFailed and returns
                // before cancelling, so the vanilla player is drawn this frame.
                if (four == null) { four = BlockbenchForm.load(4); five = BlockbenchForm.load(5); snake = BlockbenchForm.load(6); }
            } catch (Exception exception) { modelFailed = true; LogUtils.getLogger().error("Blockbench model load failed", exception); return; }
            if (event.getEntity() instanceof AbstractClientPlayer player) {
                float partial = event.getPartialTick(); GearAnimator.update(player, gear);
                // Yaw blends f_20884_ and f_20883_ by the partial tick, so the model turns
                // smoothly between ticks.
                float yaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
                PoseStack pose = event.getPoseStack(); pose.m_85836_();
                // Bob amplitude is .035 for gear 4, none for gear 6 and .018 otherwise, on a sine
                // of (f_19797_ + partial) * .18.
                float bob = (float)(Math.sin((player.f_19797_ + partial) * .18) * (gear == 4 ? .035 : gear == 6 ? 0 : .018));
                pose.m_252880_(0, bob, 0);
                pose.m_252781_(Axis.f_252436_.m_252977_(180 - yaw)); pose.m_85841_(-1, -1, 1);
                pose.m_85837_(0, -1.501, 0);
                // Same transform as the pose stack above, as a standalone matrix for the model.
                Matrix4f modelToEntity = new Matrix4f().translate(0, bob, 0)
                        .rotateY((float) Math.toRadians(180 - yaw)).scale(-1, -1, 1).translate(0, -1.501f, 0);
                // When m_6047_ holds, the same .15 shift goes onto both the pose and modelToEntity
                // so the two transforms stay equal.
                if (player.m_6047_()) pose.m_85837_(0, .15, 0);
                if (player.m_6047_()) modelToEntity.translate(0, .15f, 0);
                (gear == 4 ? four : gear == 6 ? snake : five).render(pose, event.getMultiBufferSource(), event.getPackedLight(), player, partial, modelToEntity);
                // Pops the push made above, then cancels the event so the vanilla player model is
                // not drawn over the form.
                pose.m_85849_(); event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        GuiGraphics gui = event.getGuiGraphics();
        if (staminaKnown) {
            MutableComponent label = PrimeGears.text("stamina", Math.round(stamina), Math.round(staminaMaximum));
            int sx = 8, sy = 8, width = Math.max(110, mc.f_91062_.m_92852_(label));
            // With a maximum of 0 the bar is empty instead of dividing by zero. Example: 30 of 120
            // gives ratio .25, so the fill is (110-2)*.25 = 27 px; any ratio below .2 turns it
            // red.
            double ratio = staminaMaximum > 0 ? Math.min(1, stamina / staminaMaximum) : 0;
            gui.m_280509_(sx - 2, sy - 2, sx + width + 2, sy + 23, 0xB0101010);
            gui.m_280430_(mc.f_91062_, label, sx, sy, 0xFFEFEFEF);
            gui.m_280509_(sx, sy + 12, sx + width, sy + 20, 0xFF343434);
            gui.m_280509_(sx + 1, sy + 13, sx + 1 + (int)((width - 2) * ratio), sy + 19, ratio < .2 ? 0xFFCC493F : 0xFF76AA43);
            // Nine thin marks split the bar into tenths of its width.
            for (int n = 1; n < 10; n++) gui.m_280509_(sx + n * width / 10, sy + 13, sx + n * width / 10 + 1, sy + 19, 0x60303030);
        }
        if (!ownBar()) return;
        int gear = form(mc.f_91074_);
        if (!Forms.custom(gear)) return; drawCombo(event, gear);
        // moveselect is 1-based; subtracting 1 and clamping to 0..6 picks one of the seven icons,
        // where 6 is the exit entry.
        int selected = Math.max(0, Math.min(6, (int) PrimeGears.parameter(mc.f_91074_, "moveselect") - 1));
        // Seven icons at a 30 px pitch make a 210 px row, centred horizontally and placed 82 px
        // above the bottom.
        int x = (gui.m_280182_() - 210) / 2, y = gui.m_280206_() - 82;
        gui.m_280509_(x - 5, y - 19, x + 215, y + 34, 0xC5181324);
        // Ticks become whole seconds, rounded up: 21 ticks show 2 and 0 ticks show 0.
        MutableComponent heading = PrimeGears.text("hud", Forms.hudName(gear), (HUD.time() + 19) / 20);
        // The heading only shrinks to fit 210 px and never grows; max(1) guards against a zero
        // width.
        float headingScale = Math.min(1.0F, 210.0F / Math.max(1, mc.f_91062_.m_92852_(heading)));
        gui.m_280168_().m_85836_(); gui.m_280168_().m_252880_(gui.m_280182_() / 2.0F, y - 13, 0.0F); gui.m_280168_().m_85841_(headingScale, headingScale, 1.0F);
        gui.m_280653_(mc.f_91062_, heading, 0, 0, 0xFFE2D6F4);
        gui.m_280168_().m_85849_();
        for (int i = 0; i < 7; i++) {
            int bx = x + i * 30;
            if (i == selected) gui.m_280509_(bx - 2, y - 2, bx + 29, y + 29, gear == 4 ? 0xFFE74150 : 0xFFE8CF78);
            var icon = new ResourceLocation("tpp_gears", "textures/gui/gear" + gear + "_" + i + ".png");
            gui.m_280163_(icon, bx, y, 0.0F, 0.0F, 28, 28, 28, 28);
            // Only slots 0-5 have cooldowns, so the exit icon is never shaded.
            if (i < 6 && HUD.cooldowns()[i] > 0) {
                // The shade height is proportional to the remaining cooldown, so 70 of 140 ticks
                // gives 14 px; if the remaining time exceeds the full cooldown, the shade caps at
                // 28 px.
                int height = (int)(28.0 * Math.min(1.0, (double)HUD.cooldowns()[i] / CombatMoves.cooldown(gear, i)));
                gui.m_280509_(bx, y + 28 - height, bx + 28, y + 28, 0xB5000000);
                gui.m_280137_(mc.f_91062_, "" + ((HUD.cooldowns()[i] + 19) / 20), bx + 14, y + 10, 0xFFFFFFFF);
            }
        }
        gui.m_280653_(mc.f_91062_, CombatMoves.name(gear, selected), gui.m_280182_() / 2, y + 35, 0xFFFFFFFF);
    }

    private static void drawCombo(RenderGuiEvent.Post event, int gear) {
        Minecraft mc = Minecraft.m_91087_(); GuiGraphics gui = event.getGuiGraphics();
        int x = 8, y = 40, step = COMBO.step();
        // The checks run in order: step 0 prompts with the key name, then recovery, then
        // completion at step 3 or more, else the next-step prompt.
        MutableComponent label = step == 0 ? PrimeGears.text("combo.start", ComboControls.KEY.m_90863_())
                : COMBO.recovery() > 0 ? PrimeGears.text("combo.recover", step) : step >= 3 ? PrimeGears.text("combo.complete")
                : PrimeGears.text("combo.next", step, ComboControls.KEY.m_90863_());
        // step is capped at 2, so the slot lookup stays within steps 0..2 even after the combo is
        // complete.
        int slot = GearCombos.slot(gear, Math.min(2, step));
        MutableComponent next = PrimeGears.text("combo.cost", CombatMoves.name(gear, slot), CombatMoves.cost(gear, slot));
        // The panel is at least 140 px wide; the next-move line only counts toward the width while
        // it is shown.
        int width = Math.max(140, Math.max(mc.f_91062_.m_92852_(label), step < 3 ? mc.f_91062_.m_92852_(next) : 0) + 4);
        gui.m_280509_(x - 2, y - 2, x + width, y + 46, 0xB0101010);
        gui.m_280430_(mc.f_91062_, label, x, y, COMBO.recovery() > 0 ? 0xFFB0B0B0 : 0xFFFFD56A);
        if (step < 3) gui.m_280430_(mc.f_91062_, next, x, y + 12, 0xFFEFEFEF);
        for (int i = 0; i < 3; i++) {
            int bx = x + i * 46; gui.m_280509_(bx, y + 25, bx + 40, y + 32, i < step ? 0xFFD8AA43 : 0xFF444444);
            gui.m_280488_(mc.f_91062_, "" + (i + 1), bx + 17, y + 24, 0xFFFFFFFF);
        }
        // The window bar appears only mid-combo and outside recovery; a window of 10 out of 20
        // fills 67 of 134 px.
        if (step > 0 && COMBO.recovery() == 0) {
            int fill = (int)(134 * Math.min(1.0, (double)COMBO.window() / GearCombos.window(gear)));
            gui.m_280509_(x, y + 38, x + 134, y + 41, 0xFF444444); gui.m_280509_(x, y + 38, x + fill, y + 41, 0xFFFFD56A);
        }
    }

    @SubscribeEvent public static void effects(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        for (Effect effect : EFFECTS) {
            var strike = effect.packet();
            // Only gear 5 slot 3 strikes have a world effect here.
            if (strike.gear() != 5 || strike.slot() != 3) continue;
            float time = mc.f_91073_.m_46467_() - effect.born() + event.getPartialTick();
            PoseStack pose = event.getPoseStack(); pose.m_85836_();
            int contact = AttackTiming.hits(5, 3)[0];
            // Lightning shows from the first hit tick for 7 ticks; the pose is popped before
            // continue so the stack stays balanced.
            if (time < contact || time > contact + 7) { pose.m_85849_(); continue; }
            // The pose is moved to the strike's target relative to the camera, because the level
            // stage draws in camera-relative coordinates.
            pose.m_85837_(strike.to().f_82479_ - camera.f_82479_, strike.to().f_82480_ - camera.f_82480_, strike.to().f_82481_ - camera.f_82481_);
            BlockbenchForm.lightning(pose, buffers, time); pose.m_85849_();
        }
        buffers.m_109911_();
    }
}
