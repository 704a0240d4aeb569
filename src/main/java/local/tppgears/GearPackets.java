/*
 * Defines the mod's network messages as records, each with encode, decode and handle methods, and
 * registers them on PrimeGears.NET. Server-side helpers in the same class build these records from
 * a player's PrimeGears.State or bridge variables. They send each record to that player alone, or
 * to that player plus everyone tracking them. Every client-bound handler queues its record to a
 * client receiver: ClientGears, ClientGearView, SnakeVisuals or GearAnimator. FlightInput is the
 * only message that travels from client to server, where it is handed to PrimeGears.flightInput.
 */
package local.tppgears;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class GearPackets {
    /**
     * Each class is bound to its own discriminator and to a fixed direction. Both sides must
     * register the same id for a class, so changing an id or direction breaks the wire format
     * between mismatched builds.
     */
    static void register() {
        PrimeGears.NET.registerMessage(9, Combo.class, Combo::encode, Combo::decode, Combo::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        PrimeGears.NET.registerMessage(2, Dashboard.class, Dashboard::encode, Dashboard::decode, Dashboard::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        PrimeGears.NET.registerMessage(3, Strike.class, Strike::encode, Strike::decode, Strike::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        PrimeGears.NET.registerMessage(4, Motion.class, Motion::encode, Motion::decode, Motion::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        PrimeGears.NET.registerMessage(5, FlightInput.class, FlightInput::encode, FlightInput::decode, FlightInput::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        PrimeGears.NET.registerMessage(6, Stamina.class, Stamina::encode, Stamina::decode, Stamina::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        PrimeGears.NET.registerMessage(7, SnakePath.class, SnakePath::encode, SnakePath::decode, SnakePath::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        PrimeGears.NET.registerMessage(8, View.class, View::encode, View::decode, View::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Carries only the camera mode index chosen by the view command. GearView maps 0 to 4 to
     * orbit, front, side, back and off.
     */
    public record View(int mode) {
        static void encode(View packet, FriendlyByteBuf b) { b.m_130130_(packet.mode); }
        static View decode(FriendlyByteBuf b) { return new View(b.m_130242_()); }
        /**
         * Like every handler here, this defers the work through enqueueWork so the receiver runs
         * on the main thread rather than the network thread. It then marks the packet handled
         * straight away.
         */
        static void handle(View packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> ClientGearView.receive(packet.mode));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Sends nothing if the bridge lookup throws, so callers need no exception handling of their
     * own.
     */
    static void stamina(ServerPlayer player) {
        try { PrimeGears.NET.send(PacketDistributor.PLAYER.with(() -> player), staminaSnapshot(player)); }
        catch (ReflectiveOperationException ignored) {}
    }

    /**
     * Reads the "Stamina" and "Staminamax" variables through the bridge and returns them as
     * current and maximum.
     */
    public static Stamina staminaSnapshot(ServerPlayer player) throws ReflectiveOperationException {
        Object vars = PrimeGears.Bridge.vars(player);
        return new Stamina(PrimeGears.Bridge.number(vars, "Stamina"), PrimeGears.Bridge.number(vars, "Staminamax"));
    }

    public record Stamina(double current, double maximum) {
        static void encode(Stamina packet, FriendlyByteBuf b) { b.writeDouble(packet.current); b.writeDouble(packet.maximum); }
        static Stamina decode(FriendlyByteBuf b) { return new Stamina(b.readDouble(), b.readDouble()); }
        static void handle(Stamina packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> ClientGears.stamina(packet));
            ctx.get().setPacketHandled(true);
        }
    }

    public record SnakePath(int entity, int id, boolean left, boolean active, List<Vec3> points) {
        static void encode(SnakePath packet, FriendlyByteBuf b) {
            b.m_130130_(packet.entity); b.m_130130_(packet.id); b.writeBoolean(packet.left); b.writeBoolean(packet.active);
            // The point count is written before the coordinates so that decode knows how many
            // triples to read.
            b.m_130130_(packet.points.size());
            for (Vec3 point : packet.points) { b.writeDouble(point.f_82479_); b.writeDouble(point.f_82480_); b.writeDouble(point.f_82481_); }
        }
        static SnakePath decode(FriendlyByteBuf b) {
            int entity = b.m_130242_(), id = b.m_130242_();
            boolean left = b.readBoolean(), active = b.readBoolean();
            int count = b.m_130242_();
            // The count is checked before the list is allocated, so a negative or oversized count
            // throws instead of reserving memory. SnakeMoves paths stay far below 64 points.
            if (count < 0 || count > 64) throw new IllegalArgumentException("Invalid snake path size");
            ArrayList<Vec3> points = new ArrayList<>(count);
            for (int i = 0; i < count; i++) points.add(new Vec3(b.readDouble(), b.readDouble(), b.readDouble()));
            return new SnakePath(entity, id, left, active, points);
        }
        static void handle(SnakePath packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> SnakeVisuals.receive(packet));
            ctx.get().setPacketHandled(true);
        }
    }

    public record Combo(int step, int recovery, int window) {
        static void encode(Combo packet, FriendlyByteBuf b) { b.m_130130_(packet.step); b.m_130130_(packet.recovery); b.m_130130_(packet.window); }
        static Combo decode(FriendlyByteBuf b) { return new Combo(b.m_130242_(), b.m_130242_(), b.m_130242_()); }
        static void handle(Combo packet, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> ClientGears.combo(packet)); ctx.get().setPacketHandled(true); }
    }

    public record Dashboard(int gear, int time, int recovery, int[] cooldowns) {
        static void encode(Dashboard packet, FriendlyByteBuf b) {
            b.m_130130_(packet.gear);
            b.m_130130_(packet.time);
            b.m_130130_(packet.recovery);
            // Writes however many cooldowns the array holds, but decode reads exactly six, so the
            // array must have six entries.
            for (int value : packet.cooldowns) b.m_130130_(value);
        }

        static Dashboard decode(FriendlyByteBuf b) {
            int gear = b.m_130242_(), time = b.m_130242_(), recovery = b.m_130242_(); int[] cooldowns = new int[6];
            for (int i = 0; i < cooldowns.length; i++) cooldowns[i] = b.m_130242_();
            return new Dashboard(gear, time, recovery, cooldowns);
        }

        static void handle(Dashboard packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> ClientGears.dashboard(packet));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * The entity id, the from and to points, slot, gear and duration describe one strike for the
     * client. The two vec overloads write and read a point as three doubles.
     */
    public record Strike(int entity, Vec3 from, Vec3 to, int slot, int gear, int duration) {
        static void vec(FriendlyByteBuf b, Vec3 v) { b.writeDouble(v.f_82479_); b.writeDouble(v.f_82480_); b.writeDouble(v.f_82481_); }
        static Vec3 vec(FriendlyByteBuf b) { return new Vec3(b.readDouble(), b.readDouble(), b.readDouble()); }
        static void encode(Strike packet, FriendlyByteBuf b) {
            b.m_130130_(packet.entity);
            vec(b, packet.from);
            vec(b, packet.to);
            b.m_130130_(packet.slot);
            b.m_130130_(packet.gear);
            b.m_130130_(packet.duration);
        }

        static Strike decode(FriendlyByteBuf b) {
            // Java evaluates arguments left to right, so the reads happen in the same order that
            // encode wrote the fields.
            return new Strike(b.m_130242_(), vec(b), vec(b), b.m_130242_(), b.m_130242_(), b.m_130242_());
        }

        static void handle(Strike packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> ClientGears.strike(packet));
            ctx.get().setPacketHandled(true);
        }
    }

    static void dashboard(ServerPlayer player, PrimeGears.State state) {
        if (state == null) return;
        // A null state sends nothing. The cooldown array is cloned, so later ticks changing
        // state.cooldowns cannot alter the queued packet.
        PrimeGears.NET.send(PacketDistributor.PLAYER.with(() -> player), new Dashboard(state.gear, state.ticks, state.recovery, state.cooldowns.clone()));
    }
    static void strike(ServerPlayer player, Vec3 from, Vec3 to, int slot, int gear, int duration) {
        PrimeGears.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Strike(player.m_19879_(), from, to, slot, gear, duration));
    }

    /**
     * The animation fields are stored in the state before sending, so the two-argument motion
     * below can rebuild the same packet later from state alone.
     */
    static void motion(ServerPlayer player, PrimeGears.State state, int code, int duration, float reach) {
        state.animCode = code;
        state.animStart = player.m_284548_().m_46467_();
        state.animDuration = duration;
        state.animReach = reach;
        PrimeGears.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), motion(player, state));
    }

    /**
     * Reads the current gear and the flight flags at call time, so the packet reflects state as it
     * is now.
     */
    static Motion motion(ServerPlayer player, PrimeGears.State state) {
        return new Motion(player.m_19879_(), state.gear, state.animCode, state.animStart, state.animDuration, state.animReach, state.flying, state.flightBoost);
    }

    public record Motion(int entity, int gear, int code, long start, int duration, float reach, boolean flying, boolean boost) {
        static void encode(Motion packet, FriendlyByteBuf b) { b.m_130130_(packet.entity); b.m_130130_(packet.gear); b.m_130130_(packet.code); b.writeLong(packet.start); b.m_130130_(packet.duration); b.writeFloat(packet.reach); b.writeBoolean(packet.flying); b.writeBoolean(packet.boost); }
        static Motion decode(FriendlyByteBuf b) { return new Motion(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readLong(), b.m_130242_(), b.readFloat(), b.readBoolean(), b.readBoolean()); }
        static void handle(Motion packet, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> GearAnimator.motion(packet)); ctx.get().setPacketHandled(true); }
    }

    public record FlightInput(boolean toggle, float forward, float strafe, float vertical, boolean boost) {
        static void encode(FlightInput packet, FriendlyByteBuf b) { b.writeBoolean(packet.toggle); b.writeFloat(packet.forward); b.writeFloat(packet.strafe); b.writeFloat(packet.vertical); b.writeBoolean(packet.boost); }
        static FlightInput decode(FriendlyByteBuf b) { return new FlightInput(b.readBoolean(), b.readFloat(), b.readFloat(), b.readFloat(), b.readBoolean()); }
        static void handle(FlightInput packet, Supplier<NetworkEvent.Context> ctx) {
            // Runs on the server thread. A null sender, which means no player is attached to the
            // connection, drops the input.
            ctx.get().enqueueWork(() -> { ServerPlayer player = ctx.get().getSender(); if (player != null) PrimeGears.flightInput(player, packet); });
            ctx.get().setPacketHandled(true);
        }
    }
}
