// Stand-in for Minecraft's PoseStack (Minecraft is not served by any registry here).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final ArrayDeque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void m_85836_() { Pose top = poses.peek(); poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal))); }
    public void m_85849_() { poses.pop(); }
    public Pose m_85850_() { return poses.peek(); }
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    public void m_252880_(float x, float y, float z) { poses.peek().pose.translate(x, y, z); }
    public void m_252781_(Quaternionf q) { poses.peek().pose.rotate(q); poses.peek().normal.rotate(q); }
    public void m_252931_(Matrix4f m) { poses.peek().pose.mul(m); }

    /**
     * Normals here are renormalised with an exact cube root, while Minecraft's PoseStack uses its
     * fast approximate inverse cube root, so normal matrices can differ slightly.
     */
    public void m_85841_(float x, float y, float z) {
        Pose top = poses.peek();
        top.pose.scale(x, y, z);
        if (x == y && y == z && x > 0) return;
        // Normals take the inverse scale, renormalised by the cube root of its volume (sign kept).
        float ix = 1 / x, iy = 1 / y, iz = 1 / z, k = (float) (1 / Math.cbrt(Math.abs(ix * iy * iz)));
        top.normal.scale(k * ix, k * iy, k * iz);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
