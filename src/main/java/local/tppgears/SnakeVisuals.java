/*
 * Client-side store and renderer for snake-form arm paths. receive keeps the newest packet per
 * path id, with the game time it arrived and the tip of the path it replaced. path prunes entries
 * that were not refreshed recently and picks the highest-id path for one player's arm. renderArm
 * maps that path into the arm bone's space, shrinks it while retracting and draws it as a chain of
 * boxes with a two-part head. All methods share the static map, which clear empties.
 */
package local.tppgears;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SnakeVisuals {
	/** Most recent snake path received for one path id. */
	private record Path(GearPackets.SnakePath packet, long updated, Vec3 previousTip) {
	}

	/**
	 * Keyed by packet id. Entries are never removed on request; they age out in path() once they
	 * stop being refreshed.
	 */
	private static final Map<Integer, Path> paths = new HashMap<>();

	static void receive(GearPackets.SnakePath packet) {
		// Keeps the newest path per id; inactive packets only update paths that are
		// already known.
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			return;
		}
		Path previous = paths.get(packet.id());
		// Falls back to the new packet's own tip, so a first packet has nothing to interpolate
		// from. An empty new packet with no earlier path gets the zero vector.
		Vec3 previousTip = previous != null && !previous.packet().points().isEmpty()
				? previous.packet().points().get(previous.packet().points().size() - 1)
				: packet.points().isEmpty() ? Vec3.f_82478_ : packet.points().get(packet.points().size() - 1);
		// An inactive packet for an unknown or expired id is dropped, so a late retract message
		// cannot recreate a path.
		if (packet.active() || previous != null) {
			paths.put(packet.id(), new Path(packet, mc.f_91073_.m_46467_(), previousTip));
		}
	}

	static void clear() {
		paths.clear();
	}

	private static Path path(AbstractClientPlayer player, boolean left) {
		// Drops paths that were not refreshed within a few ticks; active paths are
		// kept slightly longer than retracting ones.
		long now = player.m_9236_().m_46467_();
		// Example: a path updated at tick 100 survives through tick 106 if active, and through
		// tick 104 if retracting. That covers the 4-tick retract animation in renderArm.
		paths.values().removeIf(value -> now - value.updated() > (value.packet().active() ? 6L : 4L));
		return paths.values().stream()
				.filter(value -> value.packet().entity() == player.m_19879_()
						&& value.packet().left() == left && value.packet().points().size() > 1)
				// Several paths can match the same arm; the highest id wins.
				.max(Comparator.comparingInt(value -> value.packet().id()))
				.orElse(null);
	}

	static boolean active(AbstractClientPlayer player, boolean left) {
		// Requires ClientGears.form to report 6 as well as a drawable path (two or more points)
		// for that arm.
		return ClientGears.form(player) == 6 && path(player, left) != null;
	}

	static void renderArm(AbstractClientPlayer player, boolean left, PoseStack pose,
					   VertexConsumer consumer, int light, float partialTick, Matrix4f boneToEntity) {
		// World-space path points are converted into the arm bone's space with the
		// inverse of the bone-to-entity transform.
		Path value = path(player, left);
		if (value == null) {
			return;
		}
		Matrix4f inverse = new Matrix4f(boneToEntity).invert();
		Vec3 origin = player.m_20318_(partialTick);
		ArrayList<Vec3> local = new ArrayList<>();
		// The first local point is the bone origin, so the chain starts at the arm itself. Packet
		// point 0 is skipped by the loop below.
		local.add(Vec3.f_82478_);
		// Ticks since the packet arrived, including the fractional partial tick.
		double age = player.m_9236_().m_46467_() - value.updated() + partialTick;
		// Falls linearly from 1 to 0 over 4 ticks; the next line applies smoothstep 3r²−2r³.
		// Example: age 1 gives r = 0.75, then 0.5625 × 1.5 = 0.84375. Age 2 stays at 0.5.
		double retract = value.packet().active() ? 1.0 : Math.max(0.0, 1.0 - age / 4.0);
		retract = retract * retract * (3 - 2 * retract);
		for (int i = 1; i < value.packet().points().size(); ++i) {
			Vec3 point = value.packet().points().get(i);
			// The active tip moves from its previous position to the new one over one tick.
			if (value.packet().active() && i == value.packet().points().size() - 1) {
				// The blend fraction is clamped to [0, 1], so half a tick after arrival the tip
				// sits midway.
				point = value.previousTip().m_165921_(point, Math.max(0.0, Math.min(1.0, age)));
			}
			// Offset from the player's position at partialTick, giving the entity-space point that
			// the inverse bone transform expects.
			Vec3 relative = point.m_82546_(origin);
			Vector3f entityPoint = new Vector3f((float) relative.f_82479_, (float) relative.f_82480_,
					(float) relative.f_82481_);
			Vector3f armVertex = inverse.transformPosition(entityPoint);
			// Retracting paths shrink toward the arm origin.
			local.add(new Vec3(armVertex.x * retract, armVertex.y * retract, armVertex.z * retract));
		}
		for (int i = 1; i < local.size(); ++i) {
			segment(pose, consumer, light, local.get(i - 1), local.get(i), 0.12, 0x17151e);
		}
		// path() guarantees at least two packet points, so local always holds three or more
		// entries. When retract reaches 0, every point collapses to the origin and segment skips
		// each zero-length box.
		Vec3 tip = local.get(local.size() - 1);
		Vec3 direction = tip.m_82546_(local.get(local.size() - 2)).m_82541_();
		// The dark head box runs from 0.30 behind the tip to 0.08 past it. The thin 0.207-radius
		// band near the tip is just wider than the head, so its colour shows around it.
		segment(pose, consumer, light, tip.m_82546_(direction.m_82490_(0.30)),
						tip.m_82549_(direction.m_82490_(0.08)), 0.20, 0x12131d);
		segment(pose, consumer, light, tip.m_82546_(direction.m_82490_(0.07)),
						tip.m_82549_(direction.m_82490_(0.015)), 0.207, 0xbb2439);
	}

	private static void segment(PoseStack pose, VertexConsumer consumer, int light,
							Vec3 start, Vec3 end, double radius, int rgb) {
		Vec3 axis = end.m_82546_(start);
		// A squared length under 1e-6 (a length under 0.001) draws nothing, which avoids
		// normalizing a zero vector.
		if (axis.m_82556_() < 1.0e-6) {
			return;
		}
		axis = axis.m_82541_();
		// Crossing with X instead of Y when the axis is nearly vertical keeps the cross product
		// from degenerating. side and up end up perpendicular to the axis and to each other, each
		// of length radius.
		Vec3 side = axis.m_82537_(Math.abs(axis.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_()
				.m_82490_(radius);
		Vec3 up = side.m_82537_(axis).m_82541_().m_82490_(radius);
		// Indices 0–3 are the four corners around start and 4–7 the same corners around end.
		Vec3[] v = {
				start.m_82549_(side).m_82549_(up),
				start.m_82546_(side).m_82549_(up),
				start.m_82546_(side).m_82546_(up),
				start.m_82549_(side).m_82546_(up),
				end.m_82549_(side).m_82549_(up),
				end.m_82546_(side).m_82549_(up),
				end.m_82546_(side).m_82546_(up),
				end.m_82549_(side).m_82546_(up)
		};
		// The corner order sets each face's normal through the cross product of its first two
		// edges. This is why the end cap lists its corners in reverse.
		int[][] faces = {{0,1,2,3},{4,7,6,5},{0,4,5,1},{1,5,6,2},{2,6,7,3},{3,7,4,0}};
		for (int[] face : faces) {
			Vec3 normal = v[face[1]].m_82546_(v[face[0]]).m_82537_(v[face[2]].m_82546_(v[face[0]])).m_82541_();
			for (int index : face) {
				Vec3 p = v[index];
				// Example colour: 0x17151e splits into red 23, green 21 and blue 30, always at
				// full alpha. UV is fixed at 0.5, and position and normal go through the current
				// pose matrices.
				consumer.m_252986_(pose.m_85850_().m_252922_(), (float) p.f_82479_, (float) p.f_82480_,
								(float) p.f_82481_)
						.m_6122_((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, 255)
						.m_7421_(0.5F, 0.5F)
						.m_86008_(OverlayTexture.f_118083_)
						.m_85969_(light)
						.m_252939_(pose.m_85850_().m_252943_(), (float) normal.f_82479_, (float) normal.f_82480_,
								(float) normal.f_82481_)
						.m_5752_();
			}
		}
	}
}
