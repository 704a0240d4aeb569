/*
 * Drives the shared game through Game.run scripts and checks the client side: the orbit camera,
 * form flight, snake fists, the animated form model, the combat HUD and the reset on relog. It
 * also runs direct checks of flight velocity, the animation clock, pose blending and the attack
 * envelope. The private helpers pull numbers out of printed lines, so most assertions compare
 * values read from render and info output rather than game objects. Each scenario starts with
 * Game.fresh, because the game is booted once and keeps its state between tests.
 */
package local.tppgears;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ClientJobsTest {
    /**
     * Joins the lines so a pattern can match anywhere in the output, then parses its first capture
     * group. The first match wins when several lines fit, and a missing match fails the test with
     * the pattern and the lines in the message.
     */
    private static double number(List<String> lines, String regex) {
        Matcher m = Pattern.compile(regex).matcher(String.join("\n", lines));
        assertTrue(m.find(), "no " + regex + " in " + lines);
        return Double.parseDouble(m.group(1));
    }

    /**
     * Gives the vertex count of the first cutout line, or 0 when the frame drew none, so frames
     * without that layer still compare. A line holding "624 vertices entity_cutout_no_cull" gives
     * 624.
     */
    private static int cutout(List<String> lines) {
        return Game.printed(lines, "entity_cutout_no_cull") ? (int) number(lines, "(\\d+) vertices entity_cutout_no_cull") : 0;
    }

    /**
     * Gives the whole first cutout line, or an empty string when there is none. Two frames of an
     * animated model are told apart by this text changing.
     */
    private static String checksum(List<String> lines) {
        return lines.stream().filter(l -> l.contains("entity_cutout_no_cull")).findFirst().orElse("");
    }

    /**
     * Captures the number after "Stamina " up to its comma. In "Stamina 90.0, Staminamax 100.0" it
     * reads 90.0 and never the maximum, whose name runs straight on after "Stamina".
     */
    private static double stamina(List<String> lines) {
        return number(lines, "Stamina (-?[\\d.]+),");
    }

    /**
     * Skips axis coordinates after "at (" before capturing, so axis 0 reads x, 1 reads y and 2
     * reads z.
     */
    private static double coordinate(List<String> lines, int axis) {
        return number(lines, "at \\(" + "-?[\\d.]+, ".repeat(axis) + "(-?[\\d.]+)");
    }

    /** Job 9: /gear view moves the camera to a stand, hides hand and crosshair, blocks attacks, and damage ends it. */
    @Test
    void cameraView() {
        // Both runs end with "key attack", so the same key press is seen blocked while the view is
        // on and swinging once damage has ended the view.
        Game.fresh(300);
        List<String> on = Game.run("/gear view", "tick 1", "render", "key attack");
        List<String> off = Game.run("hurt 1", "tick 1", "render", "key attack");
        assertTrue(Game.printed(on, "[chat Dev] Orbit view is on."));
        assertTrue(Game.printed(on, "render: camera ArmorStand at") && Game.printed(on, "render: hand hidden")
            && Game.printed(on, "render: crosshair hidden") && Game.printed(on, "attack key blocked"));
        assertTrue(Game.printed(off, "render: camera player at") && Game.printed(off, "render: hand drawn")
            && Game.printed(off, "render: crosshair drawn") && Game.printed(off, "attack key swings"));
    }

    /** Job 9 rules: a short move keeps the view; moving over 12 blocks away or opening a screen ends it. */
    @Test
    void cameraViewStops() {
        Game.fresh(300);
        // Moving from x 0.5 to 5.5 stays within the 12-block limit, so the stand camera remains.
        // The later jump to x 20.5 passes the limit.
        assertTrue(Game.printed(Game.run("/gear view", "tick 1", "tp 5.5 64 0.5", "tick 1", "render"), "camera ArmorStand"));
        assertTrue(Game.printed(Game.run("tp 20.5 64 0.5", "tick 1", "render"), "camera player"));
        // Once the view is back on, opening and closing a screen ends it. The chat confirms the
        // view was on, yet the frame afterwards uses the player camera.
        List<String> screen = Game.run("tick 4", "/gear view", "tick 1", "screen open", "tick 1", "screen close", "render");
        assertTrue(Game.printed(screen, "Orbit view is on") && Game.printed(screen, "camera player"));
    }

    /** Job 11: a double jump in a form toggles flight, keys steer it, it drains stamina, and leaving the form ends it. */
    @Test
    void flight() {
        Game.fresh(300);
        // Two jump presses two ticks apart make the double jump. Each later block reads the info
        // line only after its held key is released.
        List<String> toggled = Game.run("/gear 4", "tick 40", "key jump", "tick 2", "key jump", "tick 1", "info");
        List<String> forward = Game.run("hold forward", "tick 10", "release forward", "info");
        List<String> up = Game.run("hold jump", "tick 10", "release jump", "info");
        List<String> later = Game.run("tick 40", "info");
        List<String> off = Game.run("/gear off", "tick 10", "info");
        assertTrue(Game.printed(toggled, "noGravity true"));
        // Ten ticks of forward must carry the player past z 5. Ten ticks of jump must lift y more
        // than 2 blocks above the forward reading.
        assertTrue(coordinate(forward, 2) > 5, "moves along +z");
        assertTrue(coordinate(up, 1) > coordinate(forward, 1) + 2, "rises");
        // Forty ticks are two seconds, so upkeep 2 plus flight 1 per second costs 3 × 2 = 6
        // stamina between the two readings.
        assertEquals(stamina(up) - 6, stamina(later), 0.01, "upkeep 2 plus flight 1 per second");
        assertTrue(Game.printed(off, "noGravity false") && coordinate(off, 1) < coordinate(later, 1) - 1);
        // Asserts on the client player object itself, not only on printed info.
        assertFalse(Game.MAIN.mc.f_91074_.m_20068_());
    }

    /** Job 12: snake fists fly as elastic arms in place of forearm and hand, and hit the cow ahead. */
    @Test
    void snakeFists() {
        Game.fresh(300);
        List<String> before = Game.run("/gear snakeman", "tick 40", "spawn cow 0 64 12", "tick 2", "render");
        List<String> flying = Game.run("/gear skill", "tick 8", "render");
        List<String> after = Game.run("tick 20");
        // Eight ticks into the skill the frame draws fewer cutout vertices, because the elastic
        // arms replace the forearm and hand geometry.
        assertTrue(cutout(flying) < cutout(before), "elastic arms replace forearm and hand");
        assertTrue(Game.printed(after, "cow hurt by Dev"));
    }

    /** Job 17: forms 4, 5 and 6 are drawn as the animated model, with afterimages and the form 5 lightning. */
    @Test
    void formModel() {
        // Each form is measured against a fresh vanilla frame of the same scene, so exactly 624
        // extra cutout vertices belong to the model.
        for (String form : new String[] {"/gear 4", "/gear 5", "/gear snakeman"}) {
            Game.fresh(300);
            List<String> vanilla = Game.run("render");
            List<String> first = Game.run(form, "tick 5", "render");
            List<String> second = Game.run("tick 3", "render");
            assertTrue(Game.printed(vanilla, "Dev drawn as the vanilla player model"));
            assertTrue(Game.printed(first, "Dev drawn by the mod"), form);
            assertEquals(624, cutout(first) - cutout(vanilla), form);
            assertNotEquals(checksum(first), checksum(second), form);
        }
        // Runs without fresh, so it relies on the loop leaving snakeman active. Two ticks after
        // the first render, the frame must hold translucent geometry for the afterimages.
        Game.run("tick 40", "set combatmode true", "set moveselect 4", "key use", "tick 9", "render");
        assertTrue(Game.printed(Game.run("tick 2", "render"), "entity_translucent"), "afterimages");
        Game.fresh(300);
        List<String> before = Game.run("/gear 5", "tick 40", "set combatmode true", "set moveselect 4", "render");
        List<String> lightning = Game.run("key use", "tick 21", "render");
        // Form 5's move 4, rendered 21 ticks after use, adds 40 cutout vertices for the lightning.
        assertEquals(40, cutout(lightning) - cutout(before), "lightning");
    }

    /** Job 18 and the combo key: stamina bar, move bar, heading, combo panel and cooldowns replace the other mod's overlays in combat mode. */
    @Test
    void hudAndComboKey() {
        Game.fresh(300);
        // Combat mode in form 4 makes the HUD draw the stamina text, the seven icons gear4_0 to
        // gear4_6 and the combo hint.
        List<String> bar = Game.run("/gear 4", "tick 40", "set combatmode true", "render");
        List<String> combo = Game.run("key combo", "tick 1");
        List<String> cooling = Game.run("tick 4", "render");
        List<String> plain = Game.run("set combatmode false", "render");
        assertTrue(Pattern.compile("gui text \"Stamina: \\d+ / 100\"").matcher(String.join("\n", bar)).find());
        for (int i = 0; i < 7; i++) assertTrue(Game.printed(bar, "blit tpp_gears:textures/gui/gear4_" + i + ".png"), "icon " + i);
        assertTrue(Game.printed(bar, "gui text \"Gear 4: ") && Game.printed(bar, "gui text \"Press B to start a combo.\""));
        assertFalse(Game.printed(bar, "True Prime Piece move switch overlay") || Game.printed(bar, "True Prime Piece cooldown overlay"));
        assertTrue(Game.printed(combo, "sound entity.ender_dragon.flap"), "combo key starts the first move");
        assertTrue(Game.printed(cooling, "gui text \"4\" centred"), "cooldown overlay");
        assertTrue(Game.printed(plain, "True Prime Piece move switch overlay") && Game.printed(plain, "True Prime Piece cooldown overlay"));
        // No run may report a missing texture, and with combat mode off nothing is blitted.
        assertFalse(Game.printed(plain, "blit") || Game.printed(bar, "missing texture") || Game.printed(cooling, "missing texture"));
    }

    /** Job 20: relog clears client forms, animations, flight, effects and view, so the vanilla model and player camera return. */
    @Test
    void clientReset() {
        Game.fresh(300);
        // Builds every client state relog must clear: form 5, flight, move 4 in use and the orbit
        // view. Move selection 4 shows up as attack slot 3.
        Game.run("/gear 5", "tick 40", "key jump", "tick 2", "key jump", "tick 1", "set combatmode true", "set moveselect 4", "key use",
            "tick 19", "/gear view", "tick 1");
        LocalPlayer before = Game.MAIN.mc.f_91074_;
        assertTrue(ClientGearView.active() && GearAnimator.flying(before) && GearAnimator.attackSlot(before) == 3);
        List<String> old = Game.run("render");
        Game.run("relog");
        LocalPlayer player = Game.MAIN.mc.f_91074_;
        assertFalse(ClientGearView.active() || GearAnimator.flying(player));
        // After relog the attack slot is -1 and the client form is 1.
        assertEquals(-1, GearAnimator.attackSlot(player));
        assertEquals(1, ClientGears.form(player));
        List<String> frame = Game.run("tick 1", "render");
        assertTrue(Game.printed(frame, "Dev drawn as the vanilla player model") && Game.printed(frame, "camera player"));
        // The old frame held the model's 624 vertices and the lightning's 40. The new frame must
        // lack exactly both.
        assertEquals(624 + 40, cutout(old) - cutout(frame), "neither the model nor the lightning is drawn");
    }

    /** GearFlight.velocity: diagonals are not faster than straight flight; vertical speed is capped at 0.8 both ways. */
    @Test
    void flightVelocity() {
        // The two calls differ only in the fifth argument, which makes the input diagonal. Both
        // still give the same m_165924_ value, 0.72.
        Vec3 straight = GearFlight.velocity(4, 30, 0, 1, 0, 0, false, 1);
        Vec3 diagonal = GearFlight.velocity(4, 30, 0, 1, 1, 0, false, 1);
        assertEquals(straight.m_165924_(), diagonal.m_165924_(), 1e-6);
        assertEquals(0.72, straight.m_165924_(), 1e-6);
        assertEquals(0.8, GearFlight.velocity(4, 0, -90, 1, 0, 1, false, 0).f_82480_, 1e-6);
        assertEquals(-0.8, GearFlight.velocity(6, 0, 90, 1, 0, -1, false, 1).f_82480_, 1e-6);
    }

    /** AnimationClock.frame: looped clips wrap after finalTick, one-shots hold three ticks past it, negative time is 0. */
    @Test
    void animationClock() {
        // With finalTick 20, a looped clip shows frame 20 at time 20 and wraps to 0 at 21. A
        // one-shot at time 100 holds at 20 + 3 = 23.
        assertEquals(20, AnimationClock.frame(20, 20, true));
        assertEquals(0, AnimationClock.frame(21, 20, true));
        assertEquals(23, AnimationClock.frame(100, 20, false));
        assertEquals(0, AnimationClock.frame(-5, 20, true));
        assertEquals(0, AnimationClock.frame(-5, 20, false));
    }

    /** PoseBlend: angles take the shortest way round, plain coordinates interpolate directly. */
    @Test
    void poseBlend() {
        // Going from 3 to -3 the short way crosses the ±π seam, a gap of 2π - 6 ≈ 0.283, so
        // halfway is 3 + 0.1416 ≈ π. Treated as plain numbers, the midpoint is 0.
        assertEquals(Math.PI, PoseBlend.axis(3f, -3f, .5f, true), 1e-3);
        assertEquals(0, PoseBlend.axis(3f, -3f, .5f, false), 1e-6);
        Vec3f angles = PoseBlend.mix(new Vec3f(3f, 0, 1), new Vec3f(-3f, 2, 1), .5f, true);
        assertEquals(Math.PI, angles.getX(), 1e-3);
        assertEquals(1, angles.getY(), 1e-6);
        assertEquals(0, PoseBlend.mix(new Vec3f(3f, 0, 0), new Vec3f(-3f, 0, 0), .5f, false).getX(), 1e-6);
    }

    /** AttackEnvelope.weight: 0 well before and after the hit, 1 at it, symmetric in between. */
    @Test
    void attackEnvelope() {
        // At ages 6 and 14 the ramp 1 - 4/3 falls below zero and clamps to 0. At ages 9 and 11, t
        // = 2/3, and smoothstep gives (4/9)(5/3) ≈ 0.741 on both sides.
        assertEquals(0, AttackEnvelope.weight(6, 10));
        assertEquals(0, AttackEnvelope.weight(14, 10));
        assertEquals(1, AttackEnvelope.weight(10, 10), 1e-6);
        float near = AttackEnvelope.weight(9, 10);
        assertTrue(near > 0 && near < 1);
        assertEquals(near, AttackEnvelope.weight(11, 10), 1e-6);
    }
}
