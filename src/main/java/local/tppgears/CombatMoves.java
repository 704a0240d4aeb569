/*
 * Server-side handling for the gear 4 and gear 5 moves, with gear 6 handed to SnakeMoves. use
 * checks the form, slot, cooldown and fruit, and spends the cost. It then sets the cooldown, aims
 * the move, and queues one Pending per hit delay from AttackTiming into state.pending before
 * sending motion, strike and dashboard packets. tick counts each Pending down and calls impact at
 * zero. impact applies damage and knockback in a sphere, causes an explosion or plays a sound, and
 * spawns particles.
 */
package local.tppgears;

import java.util.Iterator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CombatMoves {
    public static Component name(int gear, int slot) {
        return PrimeGears.text(slot == 6 ? "move.exit" : "move.gear" + gear + "." + slot);
    }
    /**
     * Rows are gear 4 and gear 5, columns are slots 0-5; CD values are in ticks.
     */
    private static final int[][] COST = {{20, 35, 25, 30, 45, 65}, {25, 30, 35, 40, 50, 80}};
    private static final int[][] CD = {{80, 140, 100, 160, 180, 280}, {100, 120, 140, 180, 200, 320}};
    /**
     * Valid only for gears 4, 5 and 6 and slots 0-5, because gear - 4 picks the table row.
     */
    public static int cost(int gear, int slot) { return gear == 6 ? SnakeMoves.cost(slot) : COST[gear - 4][slot]; }
    public static int cooldown(int gear, int slot) { return gear == 6 ? SnakeMoves.cooldown(slot) : CD[gear - 4][slot]; }
    static class Pending { int delay; final int slot, gear; final Vec3 from, to; Pending(int d, int s, int g, Vec3 f, Vec3 t){delay=d; slot=s; gear=g; from=f; to=t;} }

    static void use(ServerPlayer player, PrimeGears.State state, int slot) throws ReflectiveOperationException {
        if (!Forms.custom(state.gear)) { PrimeGears.bar(player, "activate_first"); return; }
        // Only slots 0-5 run moves, and only for a player that passes the m_6084_ and m_5833_
        // checks.
        if (slot < 0 || slot >= 6 || !player.m_6084_() || player.m_5833_()) return;
        if (state.gear == 6) { SnakeMoves.use(player, state, slot); return; }
        if (!AttackTiming.ready(player, state)) return;
        if (state.cooldowns[slot] > 0) { PrimeGears.bar(player, "cooldown", (state.cooldowns[slot] + 19) / 20); return; }
        Object vars = PrimeGears.Bridge.vars(player);
        // Losing the "Gomu" fruit ends the form instead of running the move.
        if (!"Gomu".equals(PrimeGears.Bridge.string(vars, "devilfruit"))) { PrimeGears.end(player, state, "ended.fruit_lost"); return; }
        int tier = state.gear - 4;
        // If spend refuses, the method returns before any cooldown or combo change.
        if (!PrimeGears.spend(player, vars, COST[tier][slot])) return;
        state.cooldowns[slot] = CD[tier][slot];
        GearCombos.reset(player, state);
        StaminaTraining.fruitUse(player);
        Vec3 eye = player.m_146892_(), look = player.m_20154_();
        // Reach is 24 blocks for slot 5, 18 for slot 2 and 12 for the others.
        double reach = slot == 5 ? 24 : slot == 2 ? 18 : 12;
        // A block-only ray sets the default target at the first collider hit, or at full reach.
        Vec3 to = player.m_284548_().m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(reach)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_82450_();
        double nearest = eye.m_82557_(to);
        // Each valid entity near the ray is tested against its box grown by .7, and the closest
        // visible hit replaces the target; distances are compared squared.
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class, new AABB(eye, to).m_82400_(1.2), entity -> valid(player, entity))) {
            Optional<Vec3> candidate = target.m_20191_().m_82400_(.7).m_82371_(eye, to);
            if (candidate.isPresent() && candidate.get().m_82557_(eye) < nearest && player.m_142582_(target)) { to = candidate.get(); nearest = eye.m_82557_(to); }
        }
        // The move-specific overrides run after aiming: gear 5 slot 0 centres on the player, gear
        // 4 slot 3 dashes and strikes 5 blocks ahead, gear 5 slot 2 leaps but keeps the aimed
        // target, and gear 5 slot 4 hits 3 blocks ahead and .8 lower.
        if (state.gear == 5 && slot == 0) to = player.m_20182_();
        if (state.gear == 4 && slot == 3) { player.m_20256_(look.m_82490_(1.8).m_82520_(0, .2, 0)); player.f_19864_ = true; to = eye.m_82549_(look.m_82490_(5)); }
        if (state.gear == 5 && slot == 2) { player.m_20256_(look.m_82490_(1.6).m_82520_(0, .4, 0)); player.f_19864_ = true; }
        if (state.gear == 5 && slot == 4) to = player.m_20182_().m_82549_(look.m_82490_(3)).m_82520_(0, -.8, 0);
        int[] hits = AttackTiming.hits(state.gear, slot); int length = AttackTiming.duration(state.gear, slot);
        state.attackLock = length;
        GearPackets.motion(player, state, slot + 1, length, (float)eye.m_82554_(to));
        // Every hit shares the target fixed now, so later movement does not re-aim queued hits.
        for (int hit : hits) state.pending.add(new Pending(hit, slot, state.gear, eye, to));
        GearPackets.strike(player, eye, to, slot, state.gear, length); GearPackets.dashboard(player, state);
        if (!PrimeGears.Bridge.bool(vars, "combatmode")) PrimeGears.bar(player, "attack", name(state.gear, slot));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 1, .65f);
    }

    static void tick(ServerPlayer player, PrimeGears.State state) {
        // Leaving the form (gear 0) or failing m_6084_ drops all queued hits without impact.
        if (state.gear == 0 || !player.m_6084_()) { state.pending.clear(); return; }
        Iterator<Pending> iterator = state.pending.iterator();
        // The delay is decremented before the test, so a delay of 1 or less fires on the first
        // tick after use.
        while (iterator.hasNext()) { var pending = iterator.next(); if (--pending.delay <= 0) { impact(player, pending); iterator.remove(); } }
    }

    /**
     * Excludes the attacker, targets failing m_6084_ or m_5833_, and targets for which m_7307_
     * holds; other players count only if they fail m_7500_ and pass m_7099_.
     */
    private static boolean valid(ServerPlayer player, LivingEntity entity) {
        return entity != player && entity.m_6084_() && !entity.m_5833_() && !player.m_7307_(entity)
                && (!(entity instanceof ServerPlayer other) || (!other.m_7500_() && player.m_7099_(other)));
    }

    private static void impact(ServerPlayer player, Pending pending) {
        // Radius examples: gear 5 slot 0 gives 6, gear 4 slot 0 gives 2.7.
        Vec3 center = pending.to; int slot = pending.slot; double radius = slot == 5 ? 6 : slot == 4 ? 4 : slot == 0 && pending.gear == 5 ? 6 : 2.7;
        // Damage examples: gear 4 slot 1 deals 10, while gear 5 slot 1 falls through to 28.
        float damage = slot == 5 ? 60 : slot == 4 ? 40 : slot == 1 && pending.gear == 4 ? 10 : 28;
        float power = slot == 5 ? 5 : slot == 4 ? 3.5f : slot == 1 ? 1.5f : 2.3f;
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), entity -> valid(player, entity))) {
            // The box query is narrowed to a true sphere by squared distance, and knockback
            // applies only when m_6469_ returns true.
            if (target.m_20238_(center) <= radius * radius && target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                // The push points away from the attacker, scaled by 1.2 horizontally, with a fixed
                // lift of .9 for gear 5 and .4 otherwise.
                Vec3 push = target.m_20182_().m_82546_(player.m_20182_()).m_82541_(); target.m_5997_(push.f_82479_ * 1.2, pending.gear == 5 ? .9 : .4, push.f_82481_ * 1.2); target.f_19864_ = true;
            }
        }
        // An explosion happens only with DESTRUCTION enabled and m_7762_ false at the centre;
        // otherwise only a sound plays.
        if (GearConfig.DESTRUCTION.get() && !player.f_8924_.m_7762_(player.m_284548_(), BlockPos.m_274446_(center), player))
            player.m_284548_().m_255391_(player, center.f_82479_, center.f_82480_, center.f_82481_, power, false, Level.ExplosionInteraction.TNT);
        else player.m_284548_().m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 2, .7f);
        player.m_284548_().m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, slot == 5 ? 3 : 1, 1, .3, 1, 0);
        player.m_284548_().m_8767_(pending.gear == 4 ? ParticleTypes.f_123797_ : ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 40, radius / 2, 1, radius / 2, .25);
        // Thirty-two particles spaced pi/16 apart close a full ring on the impact radius.
        for (int i = 0; i < 32; i++) {
            double theta = i * Math.PI / 16;
            player.m_284548_().m_8767_(ParticleTypes.f_123796_, center.f_82479_ + Math.cos(theta) * radius, center.f_82480_ + .1, center.f_82481_ + Math.sin(theta) * radius, 1, 0, .05, 0, .035);
        }
        // Gear 5 slot 3 adds a column of 100 particle bursts rising .15 apart, reaching 15 blocks
        // up.
        if (pending.gear == 5 && slot == 3) for (int i = 0; i < 100; i++)
            player.m_284548_().m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_ + i * .15, center.f_82481_, 3, .25, .1, .25, .08);
    }
}
