package local.tppgears;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;

/** Attack timing read from the choreography clips, and the attack lock check. */
public final class AttackTiming {
    private static JsonObject clip(int gear, int attack) {
        // Only custom gears and attack slots 0..5 are accepted. A clip absent from the JSON yields
        // null, and callers then fail.
        if (!Forms.custom(gear) || attack < 0 || attack > 5) throw new IllegalArgumentException("Invalid attack");
        return AnimationClips.source().getAsJsonObject("gear" + gear + "_attack" + attack);
    }

    public static int duration(int gear, int attack) {
        // Clip length is clamped to 10..100 ticks.
        return Math.max(10, Math.min(100, clip(gear, attack).get("length").getAsInt()));
    }

    /** Impact ticks of the clip, clamped inside its duration. */
    public static int[] hits(int gear, int attack) {
        JsonArray array = clip(gear, attack).getAsJsonArray("impactTicks");
        int[] result = new int[array.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = Math.max(1, Math.min(duration(gear, attack) - 1, array.get(i).getAsInt()));
        return result;
    }

    public static int release(int gear, int attack) {
        return Math.max(1, Math.min(duration(gear, attack) - 1, clip(gear, attack).get("release").getAsInt()));
    }

    public static boolean ready(ServerPlayer player, PrimeGears.State state) {
        // The lock is counted in ticks at 20 per second: 21 ticks shows 2 and 20 ticks shows 1.
        if (state.attackLock > 0) {
            // Show the remaining lock in whole seconds, rounded up.
            PrimeGears.bar(player, "attack_busy", (state.attackLock + 19) / 20);
            return false;
        }
        return true;
    }
}
