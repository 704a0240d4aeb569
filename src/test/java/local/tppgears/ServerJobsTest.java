/*
 * Checks the server side through commands and input run as the host player Dev and, where needed,
 * a second player. It covers entering and leaving forms, skills and combos, status and stamina
 * commands, arenas, upkeep, relog, the other mod's keys and skills, the destruction setting and
 * the refusal rules. Assertions mostly search for exact chat, action bar or info text, so message
 * wording is part of what is tested. Helpers keep the friend at a fixed spot and erase persisted
 * training and fallback stamina keys, and tests that change shared settings restore them in
 * finally blocks.
 */
package local.tppgears;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ServerJobsTest {
    private static final String FRIEND = "SJTFriend";

    private static List<String> run(String... lines) {
        return Game.run(lines);
    }

    private static boolean has(List<String> lines, String text) {
        return Game.printed(lines, text);
    }

    /**
     * Returns the info command's output as one string, which the modifier and variable checks
     * search with contains.
     */
    private static String info() {
        return String.join("\n", run("info"));
    }

    /**
     * Joins the friend only if it is absent, then teleports it to 0.5 64 300 on every call. Its
     * arena return lands there for that reason.
     */
    private static ServerPlayer friend() {
        if (Game.MAIN.server.players().stream().noneMatch(p -> p.name().equals(FRIEND))) run("join " + FRIEND);
        ServerPlayer friend = Game.MAIN.server.players().stream().filter(p -> p.name().equals(FRIEND)).findFirst().orElseThrow();
        friend.m_6021_(0.5, 64, 300);
        return friend;
    }

    /**
     * Removes the keys from the host's PlayerPersisted compound, so values stored by earlier tests
     * are gone.
     */
    private static void forget(String... keys) {
        var data = Game.MAIN.server.host.getPersistentData().m_128469_("PlayerPersisted");
        for (String key : keys) data.m_128473_(key);
    }

    /**
     * Clears both training keys, so progress starts at "0 of 10".
     */
    private static void untrained() {
        forget("tpp_training_xp", "tpp_training_use");
    }

    /** Job 1: /gear lists the commands; the form number follows /gear directly. */
    @Test
    void helpListsCommands() {
        Game.fresh(300);
        assertTrue(has(run("/gear"), "Gear commands: /gear 4|5|6, /gear snakeman, /gear off"));
        // "form" is parsed where the number belongs, so the integer error shows the number must
        // follow /gear directly.
        assertTrue(has(run("/gear form 4"), "Invalid integer 'form'"));
    }

    /** Job 2: forms 4 and 6 activate with their modifiers, gear variable, client form and stamina cost. */
    @Test
    void enterFormAppliesModifiersAndCost() {
        Game.fresh(300);
        assertTrue(has(run("/gear 4"), "[chat Dev] Gear 4 activated: Boundman!"));
        String boundman = info();
        // Gear 4 gives attack damage 1 + 10 = 11 and speed 0.1 × 1.3 = 0.130 from +0.30
        // MULTIPLY_TOTAL. Entering costs 10 of the 100 stamina.
        assertTrue(boundman.contains("attack_damage 11.000, tpp_gears +10.00 ADDITION"));
        assertTrue(boundman.contains("movement_speed 0.130, tpp_gears +0.30 MULTIPLY_TOTAL"));
        assertTrue(boundman.contains("armor 10.000, tpp_gears +10.00 ADDITION"));
        assertTrue(boundman.contains("knockback_resistance 0.600, tpp_gears +0.60 ADDITION"));
        assertTrue(boundman.contains("gear 4.0") && boundman.contains("Stamina 90.0"));
        // The 600 ticks wait out the 30-second recovery. Snakeman then costs 15 and gives speed
        // 0.1 × 1.55 = 0.155; it still sets the gear variable to 4 but appears as client form 6.
        run("tick 4", "/gear off", "tick 600", "set Stamina 100");
        assertTrue(has(run("/gear snakeman"), "[chat Dev] Gear 4 activated: Snakeman!"));
        String snakeman = info();
        assertTrue(snakeman.contains("attack_damage 9.000, tpp_gears +8.00 ADDITION"));
        assertTrue(snakeman.contains("movement_speed 0.155, tpp_gears +0.55 MULTIPLY_TOTAL"));
        assertTrue(snakeman.contains("gear 4.0") && snakeman.contains("Stamina 85.0"));
        assertEquals(6, ClientGears.form(Game.MAIN.mc.f_91074_));
    }

    /** Job 3: /gear off, repeating the form's number and the timer end the form with recovery. */
    @Test
    void leaveFormByOffRepeatAndTimeout() {
        Game.fresh(300);
        List<String> off = run("/gear 4", "tick 4", "/gear off");
        // Only the form's own modifiers are named tpp_gears, so their absence shows every modifier
        // was removed.
        assertTrue(has(off, "The form ended (turned off). Recovery takes 30 seconds."));
        String after = info();
        assertFalse(after.contains("tpp_gears"));
        assertTrue(after.contains("gear 1.0"));
        // Form 5 leaves a 60-second recovery, so 1200 ticks are waited before the timeout check.
        assertTrue(has(run("tick 600", "/gear 5", "tick 4", "/gear 5"), "The form ended (turned off). Recovery takes 60 seconds."));
        // With 500 stamina, only the timer should end form 4. It must still run after 1795 ticks
        // and end within the next 5, at 1800 ticks or 90 seconds.
        run("tick 1200", "set Stamina 500", "/gear 4");
        assertFalse(has(run("tick 1795"), "The form ended"));
        assertTrue(has(run("tick 5"), "The form ended (time ran out). Recovery takes 30 seconds."));
    }

    /** Job 4: /gear skill hurts the cow ahead, explodes at the impact and then reports its cooldown. */
    @Test
    void skillHitsCowAndCoolsDown() {
        Game.fresh(300);
        // The cow is spawned three blocks along +z from the start point.
        run("/gear 4", "tick 4", "spawn cow 0.5 64 3.5");
        assertTrue(has(run("/gear skill"), "[action bar Dev] Kong Gun!"));
        List<String> impact = run("tick 40");
        assertTrue(has(impact, "cow hurt by Dev for 28.0"));
        assertTrue(has(impact, "explosion at"));
        // Four ticks after the 40-tick impact run, the skill still has 2 seconds of cooldown.
        assertTrue(has(run("tick 4", "/gear skill"), "This move is on cooldown for 2 more seconds."));
    }

    /** Job 5: /gear combo needs combat mode, then steps through the form's combo. */
    @Test
    void comboStepsInCombatMode() {
        Game.fresh(300);
        assertTrue(has(run("/gear 4", "tick 4", "/gear combo"), "Turn on combat mode to use combos."));
        // comboStep counts steps used. A second press 30 ticks later is still accepted as step 2.
        run("set combatmode true", "tick 4", "/gear combo", "tick 1");
        assertEquals(1, PrimeGears.state(Game.MAIN.server.host).comboStep);
        assertTrue(has(run("render"), "Combo step 1: recovering."));
        List<String> second = run("tick 30", "/gear combo", "tick 1", "render");
        assertTrue(has(second, "Combo step 2: recovering."));
        assertTrue(has(run("tick 40"), "explosion at 0.5 65.6 18.5"));
    }

    /** Job 6: /gear status reports form, time, recovery and stamina. */
    @Test
    void statusReportsForm() {
        Game.fresh(300);
        assertTrue(has(run("/gear status"), "Form: Normal. Time left: 0 seconds. Recovery: 0 seconds. Stamina: 100 of 100."));
        // 39 ticks into form 5, the report shows 59 seconds left. After /gear off, recovery shows
        // the full 60.
        assertTrue(has(run("/gear 5", "tick 39", "/gear status"), "Form: Gear 5. Time left: 59 seconds. Recovery: 0 seconds. Stamina: "));
        assertTrue(has(run("/gear off", "tick 1", "/gear status"), "Form: Normal. Time left: 0 seconds. Recovery: 60 seconds."));
    }

    /** Job 7: /gear stamina, op-only stamina add, and only the fallback pool refilling below its maximum. */
    @Test
    void staminaCommandsAndFallbackRegeneration() {
        Game.fresh(300);
        untrained();
        assertTrue(has(run("/gear stamina"), "Stamina: 100 of 100. Training progress: 0 of 10."));
        // Adding 50 raises both the maximum and the current stamina to 150.
        assertTrue(has(run("/gear stamina add 50"), "Added 50 maximum stamina. Your maximum is now 150."));
        assertTrue(info().contains("Stamina 150.0, Staminamax 150.0"));
        friend();
        // For the friend, "stamina add" is an unknown command, yet plain /gear stamina works and
        // reports its own 100 of 100.
        List<String> refused = run("as " + FRIEND + " /gear stamina add 50", "as " + FRIEND + " /gear stamina");
        assertTrue(has(refused, "[chat SJTFriend] Unknown or incomplete command"));
        assertTrue(has(refused, "[chat SJTFriend] Stamina: 100 of 100."));
        forget("tpp_gears_fallback_stamina");
        try {
            // Without the fallback key, and with the maximum at 150, stamina 50 stays 50 after 40
            // ticks because nothing refills it.
            assertTrue(has(run("set Stamina 50", "tick 40", "/gear stamina"), "Stamina: 50 of 150."));
            // A maximum of 0 makes the fallback pool take over at 100 of 100. It refills 50 to 58
            // over 40 ticks, 4 a second, and stops at 100 when starting from 99.
            run("set Staminamax 0", "tick 1");
            assertTrue(info().contains("Stamina 100.0, Staminamax 100.0"));
            assertTrue(has(run("set Stamina 50", "tick 40", "/gear stamina"), "Stamina: 58 of 100."));
            assertTrue(has(run("set Stamina 99", "tick 40", "/gear stamina"), "Stamina: 100 of 100."));
        } finally {
            // The key is removed again so later tests do not inherit the fallback pool.
            forget("tpp_gears_fallback_stamina");
        }
    }

    /** Job 8: solo builds and enters the stage, the keeper adds the dummy, return and duel move players. */
    @Test
    void arenaSoloReturnAndDuel() {
        Game.fresh(300);
        List<String> solo = run("/gear arena solo");
        assertTrue(has(solo, "Dev teleported to tpp_gears:arenas 0.5 129.0 -10.5"));
        assertTrue(has(solo, "You entered the arena."));
        var arena = Game.MAIN.server.m_129880_(GearArena.DIMENSION);
        // Entering builds the stage, and the test checks the block at 0 128 -11 under the solo
        // spawn.
        assertEquals(Blocks.f_50545_, arena.getBlockState(new BlockPos(0, 128, -11)).block());
        // After every non-player entity is removed, 20 ticks bring the Training Dummy back.
        arena.entities().removeIf(e -> !(e instanceof ServerPlayer));
        assertTrue(has(run("tick 20"), "Training Dummy"));
        assertTrue(has(run("/gear arena return"), "Dev teleported to minecraft:overworld 0.5 64.0 0.5"));
        friend();
        List<String> duel = run("/gear arena duel " + FRIEND);
        // The duel places the two players on opposite sides, at z -12.5 and 12.5.
        assertTrue(has(duel, "Dev teleported to tpp_gears:arenas 256.5 129.0 -12.5"));
        assertTrue(has(duel, "SJTFriend teleported to tpp_gears:arenas 256.5 129.0 12.5"));
        // The friend returns to 0.5 64 300, where friend() put it before the duel.
        assertTrue(has(run("as " + FRIEND + " /gear arena return"), "SJTFriend teleported to minecraft:overworld 0.5 64.0 300.0"));
        assertTrue(has(run("/gear arena return"), "[chat Dev] You returned from the arena."));
    }

    /** Job 10: a form shows the HUD each second, charges upkeep and cancels fall damage. */
    @Test
    void formUpkeepHudStaminaAndNoFallDamage() {
        Game.fresh(300);
        List<String> ticks = run("/gear 4", "tick 40");
        // Forty ticks give two action bar reports, one per second. Stamina falls from 90 after
        // entry to 86, or 2 per second.
        assertEquals(2, ticks.stream().filter(l -> l.startsWith("[action bar Dev] Gear 4: ")).count());
        assertTrue(has(ticks, "seconds left"));
        assertTrue(info().contains("Stamina 86.0"));
        // A 20-block fall prints no fall damage while the form is on.
        assertFalse(has(run("fall 20"), "hurt by fall"));
    }

    /** Job 13: relog welcomes, ends the form, and the newly joined client is told another player's form. */
    @Test
    void relogWelcomesEndsFormAndTellsForms() throws Exception {
        Game.fresh(300);
        ServerPlayer friend = friend();
        // The bridge gives the friend Gomu, mastery 300 and 100 stamina so it can enter snakeman.
        Object vars = PrimeGears.Bridge.vars(friend);
        PrimeGears.Bridge.field(vars, "devilfruit").set(vars, "Gomu");
        PrimeGears.Bridge.set(vars, "gomumastery", 300);
        PrimeGears.Bridge.set(vars, "Stamina", 100);
        try {
            run("as " + FRIEND + " /gear snakeman", "/gear 4", "tick 4");
            // Relog ends Dev's form with the "finished" reason. The returning client must learn
            // the friend's form 6 from the server.
            List<String> relog = run("relog");
            assertTrue(has(relog, "The form ended (finished). Recovery takes 30 seconds."));
            assertTrue(has(relog, "[chat Dev] TPP Gears is loaded. Type /gear to see its commands."));
            assertTrue(info().contains("gear 1.0"));
            var seen = Game.MAIN.mc.f_91073_.m_6907_().stream().filter(p -> p.m_19879_() == friend.m_19879_()).findFirst().orElseThrow();
            assertEquals(6, ClientGears.form(seen));
        } finally {
            run("as " + FRIEND + " /gear off");
        }
    }

    /** Job 14: the special key cycles the selection when sneaking, else enters the custom form or falls through. */
    @Test
    void specialKeyCyclesEntersOrFallsThrough() {
        Game.fresh(300);
        // While sneaking, the special key cycles the selection from gear 1 to 2 without reaching
        // the other mod.
        List<String> sneaking = run("hold sneak", "key special", "release sneak");
        assertTrue(has(sneaking, "[action bar Dev] Selected form: Gear 2."));
        assertFalse(has(sneaking, "True Prime Piece"));
        assertTrue(info().contains("gears 2.0"));
        // With gear 2 selected, the other mod handles the key. With gear 4 selected, the key
        // enters the custom form instead.
        assertTrue(has(run("key special"), "True Prime Piece handled the Gomu special key for Dev"));
        List<String> custom = run("set gears 4", "key special");
        assertTrue(has(custom, "Gear 4 activated: Boundman!"));
        assertFalse(has(custom, "True Prime Piece"));
    }

    /** Job 15: the use key uses the selected move in a form, slot 7 leaves it, outside it runs the other mod. */
    @Test
    void useKeyUsesMoveLeavesOrFallsThrough() {
        Game.fresh(300);
        run("/gear 4", "tick 4", "set combatmode true", "set moveselect 2");
        // Move 2 reports power 1.50 and is handled only by this mod. Slot 7 ends the form, after
        // which the same key runs the other mod's skill 7.
        List<String> move = run("key use", "tick 40");
        assertTrue(has(move, "power 1.50"));
        assertFalse(has(move, "True Prime Piece"));
        assertTrue(has(run("set moveselect 7", "key use"), "The form ended (turned off)."));
        assertTrue(has(run("tick 4", "key use"), "True Prime Piece ran Gomu skill 7 for Dev"));
    }

    /** Job 16: the other mod's Gomu skill counts as fruit use for training. */
    @Test
    void gomuSkillTrainsStamina() {
        Game.fresh(300);
        untrained();
        // One use of the other mod's skill adds 3 of the 10 training points.
        run("skill 1");
        assertTrue(has(run("/gear stamina"), "Training progress: 3 of 10."));
    }

    /** Job 19: with destructive attacks off an impact plays the explosion sound instead of exploding. */
    @Test
    void destructionOffPlaysSound() {
        Game.fresh(300);
        // The shared setting is set back to true in finally so later impacts explode again.
        GearConfig.DESTRUCTION.set(false);
        try {
            List<String> impact = run("/gear 4", "tick 4", "/gear skill", "tick 40");
            assertTrue(has(impact, "sound entity.generic.explode"));
            assertFalse(has(impact, "explosion at"));
        } finally {
            GearConfig.DESTRUCTION.set(true);
        }
    }

    /** Rules: entering is refused without fruit, mastery, stamina, with another form or effect, in a form, in recovery. */
    @Test
    void enterRefusals() {
        Game.fresh(200);
        // Each refusal changes one condition at a time: the fruit, mastery 200 against 300 for
        // form 5 and 225 for snakeman, stamina 5 against the cost of 10, and the other mod's gear
        // variable.
        assertTrue(has(run("set devilfruit Mera", "/gear 4"), "You need the Gomu Gomu fruit to use this form."));
        assertTrue(has(run("set devilfruit Gomu", "tick 4", "/gear 5"), "You need 300 Gomu mastery for this form, but you have 200."));
        assertTrue(has(run("tick 4", "/gear snakeman"), "You need 225 Gomu mastery for this form, but you have 200."));
        assertTrue(has(run("set Stamina 5", "tick 4", "/gear 4"), "You need 10 stamina for that."));
        assertTrue(has(run("set Stamina 100", "set gear 2", "tick 4", "/gear 4"), "Leave your other gear form first."));
        // An effect registered under the other mod's namespace as gear_2 also counts as another
        // gear form. The host's effects are cleared in finally.
        var effect = new MobEffect();
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("trueprimepiecetwo", "gear_2"), effect);
        Game.MAIN.server.host.m_7292_(new MobEffectInstance(effect));
        try {
            assertTrue(has(run("set gear 1", "tick 4", "/gear 4"), "Leave your other gear form first."));
        } finally {
            Game.MAIN.server.host.m_21220_().clear();
        }
        String refused = info();
        // After all the refusals, the gear variable is still 1 and no tpp_gears modifier is
        // present.
        assertTrue(refused.contains("gear 1.0") && !refused.contains("tpp_gears"));
        run("tick 4", "/gear 4", "tick 4");
        assertTrue(has(run("/gear 5"), "Leave your current form first."));
        // Turning the form off and trying again four ticks later reports the 30-second recovery in
        // full.
        assertTrue(has(run("tick 4", "/gear off", "tick 4", "/gear 4"), "Your body is still recovering. Wait 30 more seconds."));
    }

    /** Rules: a creative player is never charged; running out of stamina ends the form. */
    @Test
    void staminaSpendCreativeAndExhaustion() {
        Game.fresh(300);
        // In creative, form 5 still shows the full 100 stamina after 40 ticks, entry cost
        // included.
        run("gamemode creative", "/gear 5", "tick 40");
        assertTrue(info().contains("gear 5.0, moveselect 1.0, combatmode false, gomumastery 300.0, Stamina 100.0"));
        // Starting at 20, entry takes 10, and upkeep of 2 a second uses the rest in five seconds,
        // or 100 ticks. The form must survive tick 95 and end within the next 25 ticks, when it
        // cannot pay 2.
        run("tick 4", "/gear off", "gamemode survival", "tick 1200", "set Stamina 20", "/gear 4");
        assertFalse(has(run("tick 95"), "The form ended"));
        List<String> end = run("tick 25");
        assertTrue(has(end, "[action bar Dev] You need 2 stamina for that."));
        assertTrue(has(end, "The form ended (out of stamina). Recovery takes 30 seconds."));
    }

    /** Rules: fruit use within 100 ticks gives nothing, a level is clamped to the 10000 cap, and the cap stops training. */
    @Test
    void trainingIntervalAndCap() {
        Game.fresh(300);
        untrained();
        // The maximum becomes 100 + 9898 = 9998. The second use comes within 100 ticks and adds
        // nothing, so progress is 3.
        run("/gear stamina add 9898", "skill 1", "skill 1");
        assertTrue(has(run("/gear stamina"), "Training progress: 3 of 10."));
        // Three more uses 100 ticks apart raise progress to 12, which passes 10, and the raised
        // maximum is clamped to 10000.
        List<String> level = run("tick 100", "skill 1", "tick 100", "skill 1", "tick 100", "skill 1");
        assertTrue(has(level, "Training paid off! Maximum stamina is now 10000."));
        // At the cap, a further use adds nothing, so the 2 points left over from the level-up stay
        // at 2 of 10.
        assertTrue(has(run("tick 100", "skill 1", "/gear stamina"), "of 10000. Training progress: 2 of 10."));
    }

    /** Rules: arena return needs a saved point, no self duel, no reset while occupied, re-entry keeps the first point. */
    @Test
    void arenaReturnPointAndRefusals() {
        Game.fresh(300);
        assertTrue(has(run("/gear arena return"), "You have no saved place to return to."));
        assertTrue(has(run("/gear arena duel Dev"), "You cannot duel yourself."));
        // The return point is saved at 5.5 64 7.5 on the first entry. Moving from the solo arena
        // to the duel arena keeps it.
        run("tp 5.5 64 7.5", "/gear arena solo");
        // Reset is refused while Dev is inside the solo arena.
        assertTrue(has(run("/gear arena reset solo"), "Someone is in that arena, so it cannot be reset now."));
        assertTrue(has(run("/gear arena duel"), "Dev teleported to tpp_gears:arenas 256.5 129.0 -12.5"));
        assertTrue(has(run("/gear arena return"), "Dev teleported to minecraft:overworld 5.5 64.0 7.5"));
        // The first return uses up the saved point, so a second return finds none.
        assertTrue(has(run("/gear arena return"), "You have no saved place to return to."));
    }
}
