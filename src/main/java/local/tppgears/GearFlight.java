package local.tppgears;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Server-driven gear flight steered by client input. */
public final class GearFlight
{
    static void control(ServerPlayer player, PrimeGears.State state, boolean toggle, float forward,
        float strafe, float vertical, boolean boost)
    {
        // Client input is non-authoritative but must still be bounded before it
        // can affect particles, motion packets, or server movement.
        if (!Float.isFinite(forward) || !Float.isFinite(strafe) || !Float.isFinite(vertical)) return;
        if (!Forms.custom(state.gear) || !player.m_6084_() || player.m_5833_() || player.m_20159_() || player.m_20072_()) return;
        // Toggles are ignored within 8 game ticks of the previous one, so one key press cannot
        // toggle twice.
        if (toggle && player.m_284548_().m_46467_() - state.lastFlightToggle >= 8)
        {
            state.lastFlightToggle = player.m_284548_().m_46467_();
            if (state.flying) stop(player, state);
            else
            {
                // The prior gravity and ability flag are stored so stop can put them back.
                state.flightOldGravity = player.m_20068_();
                state.flightOldFlying = player.m_150110_().f_35935_;
                state.flying = true;
                player.m_20242_(true);
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
                GearPackets.motion(player, state, 21, 40, 1);
            }
        }
        if (!state.flying) return;
        boolean changedBoost = state.flightBoost != boost;
        // Each axis is clamped to [-1, 1] so the client cannot ask for more than full thrust.
        state.flightForward = clamp(forward); state.flightStrafe = clamp(strafe); state.flightVertical = clamp(vertical);
        state.flightBoost = boost;
        state.lastFlightInput = player.m_284548_().m_46467_();
        // Transition once to the matching loop so ordinary updates stay transient.
        if (changedBoost && state.animCode >= 20)
            GearPackets.motion(player, state, boost ? 22 : 21, 40, 1);
    }

    private static float clamp(float value) { return Math.max(-1F, Math.min(1F, value)); }

    /** Camera-relative flight velocity for the given input and gear. */
    public static Vec3 velocity(int gear, float yaw, float pitch, float forward, float strafe, float vertical, boolean boost, int tick)
    {
        double radians = Math.toRadians(yaw);
        double speed = gear == 4 ? (boost ? 1.25 : .72) :
            (gear == 6 ? (boost ? 1.40 : .85) : (boost ? 1.08 : .58));
        Vec3 flat = new Vec3(-Math.sin(radians), 0, Math.cos(radians))
            .m_82490_(forward).m_82549_(new Vec3(-Math.cos(radians), 0, -Math.sin(radians)).m_82490_(strafe));
        // Diagonal input is normalised. Forward 1 plus strafe 1 has length about 1.41 and is
        // scaled back to 1, so diagonals are not faster.
        if (flat.m_82556_() > 1) flat = flat.m_82541_();
        // Pitch adds lift while moving forward; vertical input gives explicit ascent/descent.
        double vy = vertical * .48 - forward * Math.sin(Math.toRadians(pitch)) * .45;
        // Gears 4 and 6 pulse upward every sixth tick; the others bob gently.
        if (gear == 4 || gear == 6) vy += (tick % 6 == 0 ? .15 : -.03);
        else vy += Math.sin(tick * .18) * .012;
        // Vertical speed is capped at 0.8 either way, after pulses and pitch lift have been added.
        return new Vec3(flat.f_82479_ * speed, Math.max(-.8, Math.min(.8, vy)), flat.f_82481_ * speed);
    }

    static void tick(ServerPlayer player, PrimeGears.State state)
    {
        if (!state.flying) return;
        if (!Forms.custom(state.gear) || !player.m_6084_() || player.m_5833_() || player.m_20159_() || player.m_20072_())
        {
            stop(player, state); return;
        }
        // Absent movement packets should coast to a stop, not retain full thrust.
        if (player.m_284548_().m_46467_() - state.lastFlightInput > 15)
        {
            state.flightForward = 0; state.flightStrafe = 0; state.flightVertical = 0; state.flightBoost = false;
        }
        Vec3 vector = velocity(state.gear, player.m_146908_(), player.m_146909_(), state.flightForward,
            state.flightStrafe, state.flightVertical, state.flightBoost, player.f_19797_);
        // Ascent is capped 16 blocks above build height; descent remains free.
        if (player.m_20186_() > player.m_9236_().m_151558_() + 16 && vector.f_82480_ > 0)
            vector = new Vec3(vector.f_82479_, 0, vector.f_82481_);
        // Gravity is reasserted and fall distance cleared every tick. hurtMarked pushes the new
        // velocity to the client.
        player.m_20242_(true); player.f_19789_ = 0; player.m_20256_(vector); player.f_19864_ = true;
        // Drains 1% of max stamina (at least 100) every second of flight.
        if (player.f_19797_ % 20 == 0)
            try { Object v = PrimeGears.Bridge.vars(player);
                // Flight stops as soon as stamina cannot be paid, or the stamina bridge fails.
                if (!PrimeGears.spend(player, v, Math.max(100, PrimeGears.Bridge.number(v, "Staminamax")) * .01)) { stop(player, state); return; }
            } catch (ReflectiveOperationException ignored) { stop(player, state); return; }
        if (player.f_19797_ % (state.gear == 4 ? 3 : 5) == 0)
            player.m_284548_().m_8767_(state.gear == 5 ? ParticleTypes.f_123810_ : ParticleTypes.f_123796_,
                player.m_20185_(), player.m_20186_() + .1, player.m_20189_(), state.gear == 4 ? 12 : 4, .3, .1, .3, state.gear == 4 ? .12 : .03);
    }

    static void stop(ServerPlayer player, PrimeGears.State state)
    {
        if (!state.flying) return;
        state.flying = false; state.flightBoost = false;
        // Restore the body exactly once so a failed flight cannot permanently alter it.
        player.m_20242_(state.flightOldGravity);
        player.m_150110_().f_35935_ = state.flightOldFlying;
        player.m_6885_(); player.f_19789_ = 0;
        GearPackets.motion(player, state, 20, 40, 1);
    }
}
