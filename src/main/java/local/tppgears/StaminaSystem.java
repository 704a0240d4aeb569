/*
 * Server-side fallback stamina pool. prepare installs a 100/100 pool when the reflected maximum is
 * unusable, marks it as owned in persisted data and syncs it. tick runs prepare every tick and,
 * once a second while the player is alive and not transformed, regenerates only pools carrying
 * that mark.
 */
package local.tppgears;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class StaminaSystem {
	/**
	 * Flag in PlayerPersisted; tick regenerates only pools where it is set.
	 */
	private static final String OWNED = "tpp_gears_fallback_stamina";

	static void prepare(ServerPlayer player) throws ReflectiveOperationException {
		Object vars = PrimeGears.Bridge.vars(player);
		double max = PrimeGears.Bridge.number(vars, "Staminamax");
		// NaN, infinite, zero and negative maximums all trigger the fallback.
		if (!Double.isFinite(max) || max <= 0.0) {
			PrimeGears.Bridge.set(vars, "Staminamax", 100.0);
			PrimeGears.Bridge.set(vars, "Stamina", 100.0);
			// The compound is written back after setting the flag, so a newly created compound is
			// stored too.
			CompoundTag data = player.getPersistentData().m_128469_("PlayerPersisted");
			data.m_128379_(OWNED, true);
			player.getPersistentData().m_128365_("PlayerPersisted", data);
			PrimeGears.Bridge.sync(vars, player);
		}
	}

	static void tick(ServerPlayer player, boolean transformed) {
		try {
			prepare(player);
			// Once per second and only while not transformed, refills the fallback pool
			// that prepare created.
			if (transformed || player.f_19797_ % 20 != 0 || !player.m_6084_()) {
				return;
			}
			if (!player.getPersistentData().m_128469_("PlayerPersisted").m_128471_(OWNED)) return;
			Object vars = PrimeGears.Bridge.vars(player);
			double max = PrimeGears.Bridge.number(vars, "Staminamax");
			double current = PrimeGears.Bridge.number(vars, "Stamina");
			if (current < max) {
				// Adds 4% of max per second, with a negative current counted as 0. Example: max
				// 100 and current 30 give 34, and the result is capped at max.
				PrimeGears.Bridge.set(vars, "Stamina", Math.min(max, Math.max(0.0, current) + max * 0.04));
				PrimeGears.Bridge.sync(vars, player);
			}
		} catch (ReflectiveOperationException ignored) {
			// A missing optional integration is not allowed to disturb the server tick.
		}
	}
}
