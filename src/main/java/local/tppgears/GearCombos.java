/*
 * Runs three-step attack combos for gears 4 to 6. use fires the next move of the gear's sequence
 * through CombatMoves and advances comboStep only when that move set an attack lock. tick counts
 * the input window down while no lock is active, and clears the combo on timeout or once the
 * player no longer qualifies. Each change is pushed to the client through send as a Combo packet.
 */
package local.tppgears;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class GearCombos
{
    /**
     * Rows are indexed by gear minus 4 and columns by step, and each entry is a move slot for
     * CombatMoves.use.
     */
    private static final int[][] SEQUENCES =
    {
        {0, 2, 4},
        {1, 0, 4},
        {0, 1, 2}
    };

    /**
     * Example: gear 5, step 1 reads SEQUENCES[1][1] = 0. A gear outside 4..6 or a step outside
     * 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static int slot(int gear, int step) { return SEQUENCES[gear - 4][step]; }

    /**
     * Window length counted in tick calls: 18 for gear 6, 24 for gear 4 and 30 otherwise.
     */
    public static int window(int gear) { return gear == 6 ? 18 : (gear == 4 ? 24 : 30); }

    public static void use(ServerPlayer player)
    {
        PrimeGears.State state = PrimeGears.state(player);
        if (state == null || !Forms.custom(state.gear)) { PrimeGears.bar(player, "activate_first"); return; }
        if (!player.m_6084_() || player.m_5833_()) return;
        if (!PrimeGears.combat(player)) { PrimeGears.bar(player, "combo.combat"); return; }
        // The lock is shown rounded up to whole seconds; 21 ticks gives (21+19)/20 = 2.
        if (state.attackLock > 0) { PrimeGears.bar(player, "attack_busy", (state.attackLock + 19) / 20); return; }
        int step = state.comboStep;
        // After all three steps the combo stays complete until tick or reset clears it.
        if (step >= SEQUENCES[0].length) { PrimeGears.bar(player, "combo.complete"); return; }
        try
        {
            CombatMoves.use(player, state, slot(state.gear, step));
            // The step only advances when the move left a lock, so a move that did not fire keeps
            // the same step.
            if (state.attackLock > 0) { state.comboStep = step + 1; state.comboWindow = window(state.gear); send(player, state); }
        }
        catch (ReflectiveOperationException ex) { PrimeGears.bar(player, "compatibility_error"); }
    }

    static void reset(ServerPlayer player, PrimeGears.State state)
    {
        // Skips the packet when the combo is already cleared.
        if (state.comboStep == 0 && state.comboWindow == 0) return;
        state.comboStep = 0; state.comboWindow = 0; send(player, state);
    }

    static void tick(ServerPlayer player, PrimeGears.State state)
    {
        if (state.comboStep == 0) return;
        if (!Forms.custom(state.gear) || !player.m_6084_() || player.m_5833_() || !PrimeGears.combat(player))
        {
            reset(player, state); return;
        }
        // The recovery lock would otherwise consume the player's input window.
        if (state.attackLock == 0 && --state.comboWindow <= 0) { reset(player, state); return; }
        // While a combo is in progress, its state is resent on every even value of f_19797_.
        if (player.f_19797_ % 2 == 0) send(player, state);
    }

    static void send(ServerPlayer player, PrimeGears.State state)
    {
        PrimeGears.NET.send(PacketDistributor.PLAYER.with(() -> player),
            new GearPackets.Combo(state.comboStep, state.attackLock, state.comboWindow));
    }
}
