/*
 * Keeps the latest strike packet per entity id and, when a forearm bone is posed, returns a
 * rotation and stretch that point it at the packet's target. solve first checks that the current
 * gear and attack slot strike with this arm, prunes stale packets, and requires the stored packet
 * to match the live gear and slot. It then weights the correction by the attack envelope around
 * each impact tick, so the arm eases toward the target and back.
 */
package local.tppgears;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Bends the striking forearm toward the target received in the latest strike packet.
 */
public final class AttackAim {
    private record Strike(GearPackets.Strike packet, long born) {}

    public record Correction(Quaternionf rotation, float scaleY) {}

    private static final Map<Integer, Strike> STRIKES = new HashMap<>();

    static void clear() {
        STRIKES.clear();
    }

    static void receive(GearPackets.Strike packet) {
        Minecraft client = Minecraft.m_91087_();
        // Packets arriving with no level loaded are dropped; a newer packet for the same entity
        // replaces the older one.
        if (client.f_91073_ != null) STRIKES.put(packet.entity(), new Strike(packet, client.f_91073_.m_46467_()));
    }

    static Correction solve(AbstractClientPlayer player, String bone, Matrix4f boneToEntity,
                            float originalLength, float partialTick) {
        if (!bone.endsWith("_forearm")) return null;
        int attack = GearAnimator.attackSlot(player);
        int gear = ClientGears.form(player);
        boolean left = bone.startsWith("left");
        boolean strike = gear == 4 &&
                (attack == 0 || attack == 1 || attack == 2 || attack == 4 || attack == 5) ||
                gear == 5 && (attack == 1 || attack == 2 || attack == 5);
        // Only gear 4 with slot 1 or 4 and gear 5 with slot 2 involve the left forearm; in the
        // other strike slots only the right one aims.
        boolean owner = strike && (!left || gear == 4 && (attack == 1 || attack == 4) || gear == 5 && attack == 2);
        if (!owner) return null;

        // Entries for any entity go once their age passes the packet duration plus 8 ticks.
        STRIKES.values().removeIf(old -> player.m_9236_().m_46467_() - old.born()
                > old.packet().duration() + 8);
        Strike received = STRIKES.get(player.m_19879_());
        if (received == null || received.packet().gear() != gear || received.packet().slot() != attack) return null;
        float age = GearAnimator.attackAge(player, partialTick);
        float weight = 0;
        int[] hits = AttackTiming.hits(gear, attack);
        for (int i = 0; i < hits.length; i++) {
            // Gear 4's second attack alternates fists from hit to hit.
            if (gear == 4 && attack == 1 && ((i & 1) == 1) != left) continue;
            weight = Math.max(weight, AttackEnvelope.weight(age, hits[i]));
        }
        if (weight <= 0) return null;

        Vec3 to = received.packet().to();
        // For these two-fisted strikes each fist aims 0.22 to its own side of the target, so the
        // two arms reach different points.
        if (gear == 4 && attack == 4 || gear == 5 && attack == 2) {
            double yaw = Math.toRadians(player.f_20883_);
            double offset = left ? -0.22 : 0.22;
            to = to.m_82520_(-Math.cos(yaw) * offset, 0, -Math.sin(yaw) * offset);
        }
        Vec3 from = player.m_20318_(partialTick);
        Vec3 entity = to.m_82546_(from);
        // Inverting boneToEntity brings the target offset into bone space, so its length there is
        // the reach the bone must cover.
        Matrix4f inverse = new Matrix4f(boneToEntity).invert();
        Vector3f local = inverse.transformPosition(new Vector3f(
                (float) entity.f_82479_, (float) entity.f_82480_, (float) entity.f_82481_));
        float distance = local.length();
        if (!Float.isFinite(distance) || distance < 0.1) return null;
        Quaternionf full = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(local).normalize());
        // Slerping from identity by weight turns the bone's +Y axis only part of the way toward
        // the target.
        Quaternionf rotation = new Quaternionf().slerp(full, weight);
        float scale = GearAnimator.scale(player, left ? "left_hand" : "right_hand", partialTick).getY();
        float gap = (gear == 4 ? 0.22F : 0.15F) * scale;
        // With distance 1.0, gear 4 and hand scale 1, the gap is 0.22 and needed is 0.78/0.4375 ≈
        // 1.78; an original length of 1 at weight 0.5 then yields about 1.39.
        float needed = Math.max(0.05F, Math.min(64, (distance - gap) / 0.4375F));
        return new Correction(rotation, originalLength + (needed - originalLength) * weight);
    }
}
