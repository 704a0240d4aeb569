/*
 * Guards fixed rules that the job tests rely on: the form cycle, packet encode and decode
 * symmetry, attack timing read from the clip source, clip building, the Blockbench model's
 * triangulation, and the combo and move tables. Most checks call the mod's static tables directly.
 * The game session is used where a value must appear in printed output, such as the stamina
 * maximum in the HUD, the attack busy message and the model's vertex count. Each test still begins
 * with Game.fresh so the shared game is in a known state.
 */
package local.tppgears;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RulesTest {
    /**
     * Encodes into a new buffer and decodes from that same buffer. A field that is written but not
     * read, or read in another order, shows up as a changed value.
     */
    private static <T> T trip(T packet, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        encode.accept(packet, buf);
        return decode.apply(buf);
    }

    private static double[] xyz(Vec3 v) {
        return new double[] {v.f_82479_, v.f_82480_, v.f_82481_};
    }

    /**
     * Unlike the first-match helper in the client tests, this sums every cutout line. It reads
     * each count as the first word after "render: " is dropped.
     */
    private static int cutout(List<String> lines) {
        return lines.stream().filter(l -> l.contains(" vertices entity_cutout_no_cull"))
            .mapToInt(l -> Integer.parseInt(l.replace("render: ", "").split(" ")[0])).sum();
    }

    /** Guards the form cycle order and which forms are custom. */
    @Test
    void formsCycleAndCustom() {
        Game.fresh(300);
        // Each pair is {form, expected next}. Forms 2, 3, 4, 6 and 5 loop back to 2, so 6 comes
        // before 5. Every other value tried, including 0, 1, 7 and -1, also leads to 2.
        int[][] cycle = {{2, 3}, {3, 4}, {4, 6}, {6, 5}, {5, 2}, {0, 2}, {1, 2}, {7, 2}, {-1, 2}};
        for (int[] step : cycle) assertEquals(step[1], Forms.next(step[0]), "after " + step[0]);
        // Within 0 to 7, only forms 4 to 6 count as custom.
        for (int form = 0; form <= 7; form++) assertEquals(form >= 4 && form <= 6, Forms.custom(form), "form " + form);
    }

    /** Guards encode/decode symmetry of every message, the snake path size bound and client-bound delivery. */
    @Test
    void packetsRoundTripAndArrive() {
        Game.fresh(300);
        var view = new GearPackets.View(3);
        assertEquals(view, trip(view, GearPackets.View::encode, GearPackets.View::decode));
        var stamina = new GearPackets.Stamina(37.5, 250.25);
        assertEquals(stamina, trip(stamina, GearPackets.Stamina::encode, GearPackets.Stamina::decode));
        var combo = new GearPackets.Combo(2, 300, 17);
        assertEquals(combo, trip(combo, GearPackets.Combo::encode, GearPackets.Combo::decode));
        var motion = new GearPackets.Motion(12, 5, 21, 123456789012L, 48, 3.25f, true, false);
        assertEquals(motion, trip(motion, GearPackets.Motion::encode, GearPackets.Motion::decode));
        var input = new GearPackets.FlightInput(true, 0.5f, -1f, 0.25f, true);
        assertEquals(input, trip(input, GearPackets.FlightInput::encode, GearPackets.FlightInput::decode));
        var visual = new PrimeGears.Visual(77, 6);
        assertEquals(visual, trip(visual, PrimeGears.Visual::encode, PrimeGears.Visual::decode));
        var action = new PrimeGears.Action(5);
        assertEquals(action, trip(action, PrimeGears.Action::encode, PrimeGears.Action::decode));

        // Dashboard and Strike are compared field by field. A record's equals compares an array
        // component by reference, so the int array uses assertArrayEquals, and the Vec3 ends are
        // compared through their three coordinates.
        var board = trip(new GearPackets.Dashboard(6, 1799, 600, new int[] {45, 0, 100, 150, 55, 240}),
            GearPackets.Dashboard::encode, GearPackets.Dashboard::decode);
        assertEquals(List.of(6, 1799, 600), List.of(board.gear(), board.time(), board.recovery()));
        assertArrayEquals(new int[] {45, 0, 100, 150, 55, 240}, board.cooldowns());

        var strike = trip(new GearPackets.Strike(9, new Vec3(1, 2, 3), new Vec3(-4, 5.5, 6), 4, 5, 36),
            GearPackets.Strike::encode, GearPackets.Strike::decode);
        assertEquals(List.of(9, 4, 5, 36), List.of(strike.entity(), strike.slot(), strike.gear(), strike.duration()));
        assertArrayEquals(new double[] {1, 2, 3}, xyz(strike.from()));
        assertArrayEquals(new double[] {-4, 5.5, 6}, xyz(strike.to()));

        // 64 points survive the round trip. A 65th point lets encode finish but makes decode
        // throw, so the bound is enforced on the reading side.
        List<Vec3> points = new ArrayList<>();
        for (int i = 0; i < 64; i++) points.add(new Vec3(i, i * 0.5, -i));
        var path = trip(new GearPackets.SnakePath(8, 3, true, false, points),
            GearPackets.SnakePath::encode, GearPackets.SnakePath::decode);
        assertEquals(List.of(8, 3, true, false, 64), List.of(path.entity(), path.id(), path.left(), path.active(), path.points().size()));
        assertArrayEquals(xyz(points.get(63)), xyz(path.points().get(63)));
        points.add(new Vec3(0, 0, 0));
        FriendlyByteBuf tooLong = new FriendlyByteBuf();
        GearPackets.SnakePath.encode(new GearPackets.SnakePath(8, 3, true, false, points), tooLong);
        assertThrows(IllegalArgumentException.class, () -> GearPackets.SnakePath.decode(tooLong));

        // Raises the maximum to 250 in form 6. The client HUD text must then show "/ 250", proving
        // the stamina message reaches the client.
        Game.run("/gear 6", "tick 10", "set Staminamax 250", "tick 10");
        assertEquals(6, ClientGears.form(Game.MAIN.mc.f_91074_));
        assertTrue(Game.MAIN.render().stream().anyMatch(l -> l.matches("gui text \"Stamina: \\d+ / 250\".*")));
    }

    /** Guards attack timing read from the clips, its argument checks and the busy message rounding. */
    @Test
    void attackTimingClipsAndLock() {
        Game.fresh(300);
        // For every gear 4 to 6 and slot 0 to 5, AttackTiming must match clip
        // "gear<gear>_attack<slot>": its length as duration, its release tick, and impactTicks in
        // order. Durations must stay within 10 to 100.
        for (int gear = 4; gear <= 6; gear++) {
            for (int slot = 0; slot < 6; slot++) {
                JsonObject clip = AnimationClips.source().getAsJsonObject("gear" + gear + "_attack" + slot);
                int duration = AttackTiming.duration(gear, slot);
                assertTrue(duration >= 10 && duration <= 100, "gear " + gear + " slot " + slot);
                assertEquals(clip.get("length").getAsInt(), duration);
                assertEquals(clip.get("release").getAsInt(), AttackTiming.release(gear, slot));
                JsonArray impacts = clip.getAsJsonArray("impactTicks");
                int[] hits = AttackTiming.hits(gear, slot);
                assertEquals(impacts.size(), hits.length);
                for (int i = 0; i < hits.length; i++) assertEquals(impacts.get(i).getAsInt(), hits[i]);
            }
        }
        // Each accessor throws IllegalArgumentException for a gear outside 4 to 6 or a slot
        // outside 0 to 5.
        assertThrows(IllegalArgumentException.class, () -> AttackTiming.duration(3, 0));
        assertThrows(IllegalArgumentException.class, () -> AttackTiming.hits(7, 0));
        assertThrows(IllegalArgumentException.class, () -> AttackTiming.release(4, 6));
        assertThrows(IllegalArgumentException.class, () -> AttackTiming.duration(5, -1));

        // The skill is tried 19 and 40 ticks after the ultimate starts. The busy message drops
        // from 3 to 1 seconds over those 21 ticks, which pins down how remaining ticks round to
        // whole seconds.
        Game.run("/gear 4", "tick 4", "/gear ultimate", "tick 19");
        assertTrue(Game.printed(Game.run("/gear skill"), "[action bar Dev] You are still attacking. Wait 3 more seconds."));
        Game.run("tick 21");
        assertTrue(Game.printed(Game.run("/gear skill"), "[action bar Dev] You are still attacking. Wait 1 more seconds."));
    }

    /** Guards clip building: looping, end and stop ticks, unknown names and reach-derived lengths. */
    @Test
    void animationClipsBuild() {
        Game.fresh(300);
        // Idle clips loop, with endTick at the clip length. Attack clips stop at duration + 3, the
        // same three-tick hold AnimationClock gives one-shots.
        KeyframeAnimation idle = AnimationClips.build("gear4_idle", 1f);
        assertTrue(idle.isInfinite);
        assertEquals(AnimationClips.source().getAsJsonObject("gear4_idle").get("length").getAsInt(), idle.endTick);
        KeyframeAnimation attack = AnimationClips.build("gear4_attack0", 1f);
        assertFalse(attack.isInfinite);
        assertEquals(AttackTiming.duration(4, 0) + 3, attack.stopTick);
        assertThrows(IllegalArgumentException.class, () -> AnimationClips.build("gear4_missing", 1f));

        // Keyframe 1 of the right forearm scale in gear5_attack3 holds a string in its third
        // place. The length at that keyframe therefore comes from the reach passed to build.
        JsonArray keyframe = AnimationClips.source().getAsJsonObject("gear5_attack3").getAsJsonObject("bones")
            .getAsJsonObject("right_forearm").getAsJsonArray("scale").get(1).getAsJsonArray();
        assertTrue(keyframe.get(2).getAsJsonPrimitive().isString());
        // Rows are {reach, length}: reach 7 gives 15, 28 gives 55, and 0 gives 1. The Y scale is
        // expected to equal length - 1, while X is the keyframe's plain number minus 1 for every
        // reach.
        float[][] reachToLength = {{7, 15}, {28, 55}, {0, 1}};
        for (float[] row : reachToLength) {
            // The player starts at the keyframe's own tick, element 0, so the transform is read
            // exactly at that keyframe.
            Vec3f scale = new KeyframeAnimationPlayer(AnimationClips.build("gear5_attack3", row[0]), keyframe.get(0).getAsInt())
                .get3DTransform("scale_right_forearm", TransformType.SCALE, 0, Vec3f.ZERO);
            assertEquals(row[1] - 1, scale.getY(), 1e-4, "reach " + row[0]);
            assertEquals(keyframe.get(1).getAsFloat() - 1, scale.getX(), 1e-4);
        }
    }

    /** Guards the fan triangulation of the Blockbench model: four vertices per triangle of gear4.json are drawn. */
    @Test
    void blockbenchFormTriangulation() throws Exception {
        Game.fresh(300);
        int triangles = 0;
        // Reads the model straight from its resource file, so the expected count follows any
        // change to the mesh.
        try (FileReader reader = new FileReader("src/main/resources/assets/tpp_gears/models/forms/gear4.json")) {
            for (JsonElement group : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("groups")) {
                for (JsonElement mesh : group.getAsJsonObject().getAsJsonArray("meshes")) {
                    JsonArray vertices = mesh.getAsJsonObject().getAsJsonArray("vertices");
                    for (JsonElement face : mesh.getAsJsonObject().getAsJsonArray("faces")) {
                        JsonArray f = face.getAsJsonArray();
                        // Fan triangulation splits a face of n vertices into n - 2 triangles that
                        // share its first vertex. For example, {0,1,2,3} gives (0,1,2) and
                        // (0,2,3).
                        for (int i = 1; i < f.size() - 1; i++) {
                            double[] a = point(vertices, f, 0), b = point(vertices, f, i), c = point(vertices, f, i + 1);
                            double[] u = {b[0] - a[0], b[1] - a[1], b[2] - a[2]}, v = {c[0] - a[0], c[1] - a[1], c[2] - a[2]};
                            double x = u[1] * v[2] - u[2] * v[1], y = u[2] * v[0] - u[0] * v[2], z = u[0] * v[1] - u[1] * v[0];
                            // A triangle counts only when the squared length of its edge cross
                            // product, divided by 65536, is at least 1e-12, so nearly flat
                            // triangles are left out.
                            if ((x * x + y * y + z * z) / 65536 >= 1e-12) triangles++;
                        }
                    }
                }
            }
        }
        assertTrue(triangles > 0);
        int before = cutout(Game.run("render"));
        List<String> frame = Game.run("/gear 4", "tick 50", "render");
        assertTrue(Game.printed(frame, "render: Dev drawn by the mod"));
        // After 50 ticks in form 4, each counted triangle must add four cutout vertices over the
        // vanilla frame.
        assertEquals(4 * triangles, cutout(frame) - before);
    }

    /**
     * Looks up the face's index-th entry in the mesh's vertex list and returns that vertex's x, y
     * and z.
     */
    private static double[] point(JsonArray vertices, JsonArray face, int index) {
        JsonArray v = vertices.get(face.get(index).getAsInt()).getAsJsonArray();
        return new double[] {v.get(0).getAsDouble(), v.get(1).getAsDouble(), v.get(2).getAsDouble()};
    }

    /** Guards the combo sequences and windows, and the move cost and cooldown tables per gear. */
    @Test
    void combosAndMoveTables() {
        Game.fresh(300);
        // Row gear - 4 lists the slots for combo steps 0 to 2. Gear 4 runs slots 0, 2, 4 with
        // window 24; gear 5 runs 1, 0, 4 with 30; gear 6 runs 0, 1, 2 with 18.
        int[][] sequences = {{0, 2, 4}, {1, 0, 4}, {0, 1, 2}};
        int[] windows = {24, 30, 18};
        for (int gear = 4; gear <= 6; gear++) {
            for (int step = 0; step < 3; step++) assertEquals(sequences[gear - 4][step], GearCombos.slot(gear, step));
            assertEquals(windows[gear - 4], GearCombos.window(gear));
        }
        assertEquals(240, CombatMoves.cooldown(6, 5));
        // Form 6 move costs come from SnakeMoves; the other values pin single table entries.
        assertEquals(SnakeMoves.cost(2), CombatMoves.cost(6, 2));
        assertEquals(80, CombatMoves.cooldown(4, 0));
        assertEquals(80, CombatMoves.cost(5, 5));
        assertEquals(320, CombatMoves.cooldown(5, 5));
        assertEquals(20, CombatMoves.cost(4, 0));
        // At the checked points, corner speed rises 1.7 per two steps, from 1.8 at 0 to 5.2 at 4,
        // and stays 5.2 at 10.
        assertEquals(1.8, SnakeMoves.cornerSpeed(0), 1e-9);
        assertEquals(3.5, SnakeMoves.cornerSpeed(2), 1e-9);
        assertEquals(5.2, SnakeMoves.cornerSpeed(4), 1e-9);
        assertEquals(5.2, SnakeMoves.cornerSpeed(10), 1e-9);
    }
}
