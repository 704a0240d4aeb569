package local.tppgears;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

/** The stand-in game, booted once for all tests the way the start command boots it, and driven by its input lines. */
final class Game {
    /**
     * Booted once when the class loads. A start failure is rethrown unchecked, so every test that
     * touches Game fails.
     */
    static final Main MAIN = boot();

    private Game() {
    }

    private static Main boot() {
        Main main = new Main();
        try { main.start(); } catch (Exception e) { throw new IllegalStateException(e); }
        return main;
    }

    /** Types the lines into the game and returns what it printed. */
    static List<String> run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures everything the game prints while these lines run. The finally block restores
        // the real stream even when an input throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) MAIN.input(line);
        } finally {
            System.setOut(out);
        }
        // Splits on any line break. The lines are then echoed to the real output so they still
        // show in test logs.
        List<String> result = Arrays.asList(printed.toString(StandardCharsets.UTF_8).split("\\R"));
        result.forEach(out::println);
        return result;
    }

    /** True when some printed line contains the text. */
    static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /**
     * A local player as the test wants it: back in the overworld, no form, view, screen or held keys, recovery waited out,
     * full health, and the other mod's variables of a Gomu user with the given mastery and a full pool of 100 stamina.
     */
    static void fresh(int mastery) {
        // The 1300 ticks outlast the longest recovery the tests see, 60 seconds or 1200 ticks.
        run("tick 4", "/gear off", "/gear view off", "screen close", "gamemode survival", "/gear arena return", "release forward", "release back",
            "release left", "release right", "release jump", "release sneak", "release sprint", "tp 0.5 64 0.5", "look 0 0", "tick 1300",
            "set devilfruit Gomu", "set gears 0", "set gear 1", "set moveselect 1", "set combatmode false", "set gomumastery " + mastery,
            "set transform false", "set Staminamax 100", "set Stamina 100", "tick 5");
        MAIN.server.host.m_21153_(MAIN.server.host.m_21233_());
        // Removes every non-player entity in every level, so cows and dummies from one test never
        // reach the next.
        MAIN.server.levels.values().forEach(level -> level.entities().removeIf(e -> !(e instanceof ServerPlayer)));
    }
}
