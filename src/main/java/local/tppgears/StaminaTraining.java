/*
 * Stamina training for players whose reflected devilfruit value is "Gomu". Damage events (through
 * hit) and fruitUse award points, each rate-limited by its own stored timestamp. Every 10 points
 * becomes +5 maximum stamina through increase, up to TRAINING_CAP. The /stamina command reports
 * status, and /stamina add (permission level 2) raises the maximum up to COMMAND_CAP. Progress and
 * timestamps live in the PlayerPersisted compound and are copied across player clones.
 */
package local.tppgears;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class StaminaTraining {
	/**
	 * Training rewards stop once max stamina reaches this value; the command may go up to
	 * COMMAND_CAP.
	 */
	public static final double TRAINING_CAP = 10_000.0;
	public static final double COMMAND_CAP = 1_000_000.0;
	private static final String XP = "tpp_training_xp";
	private static final String HIT = "tpp_training_hit";
	private static final String USE = "tpp_training_use";

	private static CompoundTag data(ServerPlayer player) {
		return player.getPersistentData().m_128469_("PlayerPersisted");
	}

	/**
	 * Callers read with data, modify, then save, so the compound is stored even if data created
	 * it.
	 */
	private static void save(ServerPlayer player, CompoundTag tag) {
		player.getPersistentData().m_128365_("PlayerPersisted", tag);
	}

	public static LiteralArgumentBuilder<CommandSourceStack> commands() {
		return Commands.m_82127_("stamina").executes(context -> {
			ServerPlayer player = context.getSource().m_81375_();
			try {
				// Running prepare first means a player without a pool is shown 100/100 rather than
				// an unusable value.
				StaminaSystem.prepare(player);
				var snapshot = GearPackets.staminaSnapshot(player);
				PrimeGears.tell(player, "training.status", Math.round(snapshot.current()),
						Math.round(snapshot.maximum()), data(player).m_128451_(XP));
				return 1;
			} catch (ReflectiveOperationException ignored) {
				PrimeGears.tell(player, "training.error");
				return 0;
			}
		}).then(Commands.m_82127_("add").requires(source -> source.m_6761_(2))
				.then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1_000_000)).executes(context -> {
					ServerPlayer player = context.getSource().m_81375_();
					try {
						int amount = IntegerArgumentType.getInteger(context, "amount");
						// The amount added may be smaller than requested, or 0 near the cap.
						double added = increase(player, amount, COMMAND_CAP);
						PrimeGears.tell(player, "training.added", Math.round(added),
								Math.round(GearPackets.staminaSnapshot(player).maximum()));
						return 1;
					} catch (ReflectiveOperationException ignored) {
						PrimeGears.tell(player, "training.error");
						return 0;
					}
				})));
	}

	public static double increase(ServerPlayer player, double amount, double cap) throws ReflectiveOperationException {
		// Non-finite or non-positive amounts return 0 without touching the pool.
		if (!Double.isFinite(amount) || amount <= 0) {
			return 0;
		}
		StaminaSystem.prepare(player);
		Object vars = PrimeGears.Bridge.vars(player);
		double max = PrimeGears.Bridge.number(vars, "Staminamax");
		double current = PrimeGears.Bridge.number(vars, "Stamina");
		// Example: max 9998, amount 5, cap 10000 gives 2. A max already above the cap gives 0.
		double added = Math.max(0.0, Math.min(amount, cap - max));
		if (added > 0) {
			PrimeGears.Bridge.set(vars, "Staminamax", max + added);
			// Current rises by the same amount, clamped to the new max, with a negative current
			// counted as 0.
			PrimeGears.Bridge.set(vars, "Stamina", Math.min(max + added, Math.max(0.0, current) + added));
			PrimeGears.Bridge.sync(vars, player);
			GearPackets.stamina(player);
		}
		return added;
	}

	/**
	 * Grants training progress when a server player uses a fruit.
	 */
	public static void fruitUse(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			// A fruit use is worth 3 points, at most once per 100 ticks; a hit is worth 1 point
			// per 20 ticks.
			reward(player, 3, USE, 100);
		}
	}

	public static void hit(ServerPlayer player) {
		reward(player, 1, HIT, 20);
	}

	private static void reward(ServerPlayer player, int points, String key, int interval) {
		if (!player.m_6084_() || player.m_5833_()) {
			return;
		}
		try {
			Object vars = PrimeGears.Bridge.vars(player);
			if (!"Gomu".equals(PrimeGears.Bridge.string(vars, "devilfruit"))) return;
			StaminaSystem.prepare(player);
			// At or above the cap, neither the progress nor the timestamp changes.
			if (PrimeGears.Bridge.number(vars, "Staminamax") >= TRAINING_CAP) return;
			// Time comes from the server's level accessor, not the player's own level.
			long time = player.f_8924_.m_129783_().m_46467_();
			var data = data(player);
			if (data.m_128441_(key)) {
				long last = data.m_128454_(key);
				// A stored time ahead of the current game time does not block the reward.
				if (time >= last && time - last < interval) return;
			}
			data.m_128356_(key, time);
			// Stored progress is clamped to 0–9 before adding. Example: 8 + 3 = 11 stores 1 and
			// grants 5 × (11 / 10) = 5.
			int progress = Math.max(0, Math.min(9, data.m_128451_(XP))) + points;
			data.m_128405_(XP, progress % 10);
			save(player, data);
			if (progress >= 10) {
				increase(player, 5.0 * (progress / 10), TRAINING_CAP);
				PrimeGears.bar(player, "training.level", Math.round(GearPackets.staminaSnapshot(player).maximum()));
			}
		} catch (ReflectiveOperationException ignored) {
			// No reflective pool handle means the optional mechanic is disabled.
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void damage(LivingDamageEvent event) {
		// LOWEST priority sees the final cancel state and amount. The causing entity must be a
		// server player other than the damaged entity, and the damaged entity must still be alive.
		if (!event.isCanceled() && event.getAmount() > 0 && event.getEntity().m_6084_()
				&& event.getSource().m_7639_() instanceof ServerPlayer player && player != event.getEntity()) {
			hit(player);
		}
	}

	@SubscribeEvent
	public void clone(PlayerEvent.Clone event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var original = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted");
		var replacement = data(player);
		// Only these three keys are copied, as fresh tag copies; keys absent on the old player
		// leave the new one's values untouched.
		for (String key : new String[] {XP, HIT, USE}) {
			if (original.m_128441_(key)) replacement.m_128365_(key, original.m_128423_(key).m_6426_());
		}
		save(player, replacement);
	}
}
