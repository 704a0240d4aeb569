/*
 * Runs the gear-6 extending-fist attacks. use() validates the attempt, spends stamina, picks an
 * aim point or target, and queues one or more Fist objects in state.fists. tick() advances each
 * fist every server tick along a zigzag of waypoints toward its target. It sweeps for block and
 * entity hits on the way and sends the growing path to nearby clients as SnakePath packets. A fist
 * ends on impact, on timeout, or when clear() runs because the player left gear 6 or died; each
 * removal sends a final inactive path.
 */
package local.tppgears;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class SnakeMoves {
    /**
     * Both tables are indexed by attack slot 0 to 5. COST is the stamina spent and CD is the
     * cooldown in ticks.
     */
    private static final int[] COST = {16, 24, 34, 40, 22, 65};
    private static final int[] CD = {45, 65, 100, 150, 55, 240};

    /**
     * Shared by all players and never reset. It gives every fist a distinct id that clients use to
     * match path updates.
     */
    private static int nextId;

    static final class Fist {
        final int id = ++nextId; final int slot; final boolean left; final UUID target; final Vec3 aim;
        /**
         * path holds the start point, each corner point reached, and the live tip as its last
         * element. delay counts ticks before moving, age and travelled feed the timeouts, and
         * corner counts waypoints already passed.
         */
        final Vec3 start; final ArrayList<Vec3> path = new ArrayList<>(); int delay, age, corner; double travelled;
        double speed = SnakeMoves.cornerSpeed(0); Vec3 tip;
        Fist(int slot, boolean left, int delay, UUID target, Vec3 aim, Vec3 start) {
            this.slot = slot; this.left = left; this.delay = delay; this.target = target; this.aim = aim;
            this.start = start; this.tip = start; path.add(start);
        }
    }

    public static int cooldown(int slot) { return CD[slot]; }
    public static int cost(int slot) { return COST[slot]; }
    /**
     * Speed grows with each corner taken, capped at 5.2 per tick. Corner 0 gives 1.8, corner 1
     * gives 2.65, and corner 4 gives 1.8 + 3.4 = 5.2.
     */
    public static double cornerSpeed(int corner) { return Math.min(5.2, 1.8 + corner * 0.85); }

    /**
     * Checks run in order: attack timing, cooldown, then fruit, then stamina. Cooldown is set only
     * after stamina is spent, so a failed spend leaves the slot usable.
     */
    static void use(ServerPlayer player, PrimeGears.State state, int slot) throws ReflectiveOperationException {
        if (!AttackTiming.ready(player, state)) return;
        // Converts remaining ticks to whole seconds, rounding up, so 21 ticks shows 2.
        if (state.cooldowns[slot] > 0) { PrimeGears.bar(player, "cooldown", (state.cooldowns[slot] + 19) / 20); return; }
        Object vars = PrimeGears.Bridge.vars(player);
        if (!"Gomu".equals(PrimeGears.Bridge.string(vars, "devilfruit"))) { PrimeGears.end(player, state, "ended.fruit_lost"); return; }
        if (!PrimeGears.spend(player, vars, COST[slot])) return;
        state.cooldowns[slot] = CD[slot]; GearCombos.reset(player, state);
        StaminaTraining.fruitUse(player);
        Vec3 eye = player.m_146892_(), look = player.m_20154_();
        double range = slot == 5 ? 30 : 24;
        HitResult aimed = player.m_284548_().m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 aim = aimed.m_82450_();
        LivingEntity target = null; double best = Double.MAX_VALUE;
        // Candidates must sit within range, within about 39 degrees of the look direction (dot at
        // least .78) and in line of sight. The score adds 30 per unit of angle error: a target 10
        // blocks away dead ahead scores 10, beating one 8 blocks away at dot .8, which scores 14.
        for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range), candidate -> valid(player, candidate))) {
            Vec3 delta = candidate.m_20191_().m_82399_().m_82546_(eye); double distance = delta.m_82553_();
            if (distance < .1 || distance > range || delta.m_82541_().m_82526_(look) < .78 || !player.m_142582_(candidate)) continue;
            double score = distance + (1 - delta.m_82541_().m_82526_(look)) * 30; if (score < best) { best = score; target = candidate; }
        }
        if (target != null) aim = target.m_20191_().m_82399_();
        if (slot == 4) { player.m_20256_(look.m_82490_(1.65).m_82520_(0, .12, 0)); player.f_19864_ = true; }
        // Slot 3 fires 6 fists, slot 2 fires 2, and every other slot fires 1. Odd indices spawn
        // 0.4 blocks to the left and even ones to the right, just below the eyes.
        int count = slot == 3 ? 6 : slot == 2 ? 2 : 1;
        for (int i = 0; i < count; i++) {
            boolean left = (i & 1) == 1; Vec3 side = new Vec3(-Math.cos(Math.toRadians(player.m_146908_())), 0, -Math.sin(Math.toRadians(player.m_146908_())));
            Vec3 start = eye.m_82520_(0, -.25, 0).m_82549_(side.m_82490_(left ? -.4 : .4));
            // Each extra fist waits 3 more ticks, so a six-fist volley releases over 15 ticks
            // after the first.
            state.fists.add(new Fist(slot, left, AttackTiming.release(6, slot) + i * 3, target == null ? null : target.m_20148_(), aim, start));
        }
        state.attackLock = AttackTiming.duration(6, slot); GearPackets.motion(player, state, slot + 1, state.attackLock, 1); GearPackets.dashboard(player, state); GearPackets.stamina(player);
        if (!PrimeGears.Bridge.bool(vars, "combatmode")) PrimeGears.bar(player, "attack", CombatMoves.name(6, slot));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, .8f, 1.6f);
    }

    private static boolean valid(ServerPlayer player, LivingEntity entity) {
        return entity != player && entity.m_6084_() && !entity.m_5833_() && !player.m_7307_(entity)
            && (!(entity instanceof ServerPlayer other) || (!other.m_7500_() && player.m_7099_(other)));
    }

    static void tick(ServerPlayer player, PrimeGears.State state) {
        // Leaving gear 6 or dying drops every fist at once, telling clients to remove them.
        if (state.gear != 6 || !player.m_6084_()) { clear(player, state); return; }
        Iterator<Fist> iterator = state.fists.iterator();
        while (iterator.hasNext()) {
            Fist fist = iterator.next();
            // The post-decrement makes a fist wait exactly delay ticks. With delay 2 it skips
            // twice and moves on the third tick.
            if (fist.delay-- > 0) continue;
            fist.age++; Vec3 target = fist.aim; LivingEntity tracked = null;
            // The target is looked up again by UUID each tick and followed only while still valid
            // and within 36 blocks. Otherwise the fist heads for its fixed aim point.
            if (fist.target != null && player.m_284548_().m_8791_(fist.target) instanceof LivingEntity living && valid(player, living) && living.m_20280_(player) <= 36 * 36) {
                tracked = living; target = living.m_20191_().m_82399_();
            }
            int corners = fist.slot == 5 ? 4 : fist.slot == 1 || fist.slot == 2 ? 2 : 1;
            Vec3 guide = target;
            // Until all corners are taken, head for a waypoint offset to alternating sides of the line to the target
            if (fist.corner < corners) {
                Vec3 forward = target.m_82546_(fist.start).m_82541_();
                Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
                // Waypoints sit at evenly spaced fractions of the start-to-target line. With 2
                // corners they fall at 1/3 and 2/3. Their side alternates per corner, flipped for
                // left fists.
                double progress = (fist.corner + 1.) / (corners + 1.);
                double direction = ((fist.corner + (fist.left ? 1 : 0)) & 1) == 0 ? 1 : -1;
                guide = fist.start.m_165921_(target, progress).m_82549_(side.m_82490_(direction * (fist.slot == 5 ? 3.2 : 2.2))).m_82520_(0, fist.corner % 2 == 0 ? 1.1 : -.2, 0);
            }
            Vec3 to = guide.m_82546_(fist.tip); double length = Math.min(fist.speed, to.m_82553_());
            Vec3 next = fist.tip.m_82549_(to.m_82541_().m_82490_(length));
            HitResult wall = player.m_284548_().m_45547_(new ClipContext(fist.tip, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // The full step length is the limit unless a block is hit first. An entity whose
            // inflated box is hit at or before that distance then replaces it as the nearest
            // impact.
            double blockDistance = wall.m_6662_() == HitResult.Type.BLOCK ? fist.tip.m_82554_(wall.m_82450_()) : length;
            LivingEntity impactTarget = null; Vec3 impactPoint = null;
            for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class, new AABB(fist.tip, next).m_82400_(.45), candidate -> valid(player, candidate))) {
                Optional<Vec3> hit = candidate.m_20191_().m_82400_(.32).m_82371_(fist.tip, next);
                if (hit.isPresent()) { double distance = fist.tip.m_82554_(hit.get()); if (distance <= blockDistance) { blockDistance = distance; impactTarget = candidate; impactPoint = hit.get(); } }
            }
            // travelled grows by the planned step even when an impact stops the tip short.
            fist.travelled += length; fist.tip = impactTarget != null ? impactPoint : wall.m_6662_() == HitResult.Type.BLOCK ? wall.m_82450_() : next;
            // The last path entry is overwritten rather than appended, so the list only grows when
            // a corner is reached.
            if (fist.path.size() == 1) fist.path.add(fist.tip); else fist.path.set(fist.path.size() - 1, fist.tip);
            boolean impacted = impactTarget != null || wall.m_6662_() == HitResult.Type.BLOCK;
            if (!impacted) {
                // A waypoint within one step counts as reached. Passing a corner freezes the point
                // in the path and raises speed. Reaching the target itself after the last corner
                // is treated as an impact, even with no entity hit.
                if (to.m_82553_() <= fist.speed + .05) {
                    if (fist.corner < corners) { fist.corner++; fist.speed = cornerSpeed(fist.corner); fist.path.add(fist.tip); }
                    else impacted = true;
                }
            }
            // Every live fist sends its path each tick. Removal always sends a last inactive
            // packet so clients drop the visual.
            send(player, fist, true); if (impacted) { impact(player, fist, impactTarget); send(player, fist, false); iterator.remove(); }
            else if (fist.age >= 32 || fist.travelled >= 46 || fist.tip.m_82557_(player.m_20182_()) > 40 * 40) { send(player, fist, false); iterator.remove(); }
        }
    }

    private static void impact(ServerPlayer player, Fist fist, LivingEntity target) {
        // Damage is 32 for slot 5, 8 for slot 3, 17 for slot 2 and 20 otherwise, plus 3 per corner
        // taken. A slot-5 fist after four corners deals 44.
        float base = fist.slot == 5 ? 32 : fist.slot == 3 ? 8 : fist.slot == 2 ? 17 : 20;
        base += fist.corner * 3; if (target != null) { target.m_6469_(player.m_269291_().m_269075_(player), base); Vec3 push = fist.tip.m_82546_(fist.start).m_82541_(); target.m_5997_(push.f_82479_ * .55, .15, push.f_82481_ * .55); target.f_19864_ = true; }
        float power = fist.slot == 5 ? 3 : fist.slot == 3 ? .65f : 1.15f;
        // Explodes only when the destruction config is enabled and the server check on the tip
        // position returns false. Otherwise it just plays a sound.
        if (GearConfig.DESTRUCTION.get() && !player.f_8924_.m_7762_(player.m_284548_(), BlockPos.m_274446_(fist.tip), player)) player.m_284548_().m_255391_(player, fist.tip.f_82479_, fist.tip.f_82480_, fist.tip.f_82481_, power, false, Level.ExplosionInteraction.TNT);
        else player.m_284548_().m_5594_(null, BlockPos.m_274446_(fist.tip), SoundEvents.f_11913_, SoundSource.PLAYERS, .7f, 1.7f);
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, fist.tip.f_82479_, fist.tip.f_82480_, fist.tip.f_82481_, 18, .3, .3, .3, .15);
        player.m_284548_().m_8767_(ParticleTypes.f_123796_, fist.tip.f_82479_, fist.tip.f_82480_, fist.tip.f_82481_, 9, .25, .25, .25, .05);
    }

    private static void send(ServerPlayer player, Fist fist, boolean active) {
        // The path is copied so later ticks changing fist.path do not alter this packet.
        PrimeGears.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new GearPackets.SnakePath(player.m_19879_(), fist.id, fist.left, active, List.copyOf(fist.path)));
    }

    /**
     * Sends the inactive packets before emptying the list, so clients are told about every fist
     * being dropped.
     */
    static void clear(ServerPlayer player, PrimeGears.State state) { for (Fist fist : state.fists) send(player, fist, false); state.fists.clear(); }
}
