package local.tppgears;

import dev.kosmx.playerAnim.core.util.Vec3f;

/**
 * Interpolation between two poses.
 * Angles take the shortest rotational path; coordinates are interpolated directly.
 */
public final class PoseBlend {
    /**
     * With angle set, the difference is wrapped to the range -pi to pi before scaling. For
     * example, from 3.0 to -3.0 gives delta 0.28 instead of -6.0, so half way is about 3.14.
     */
    public static float axis(float from, float to, float t, boolean angle) {
        float delta = to - from;
        if (angle) delta = (float) Math.atan2(Math.sin(delta), Math.cos(delta));
        return from + delta * t;
    }

    /**
     * The angles flag applies to all three axes at once.
     */
    public static Vec3f mix(Vec3f from, Vec3f to, float t, boolean angles) {
        return new Vec3f(axis(from.getX(), to.getX(), t, angles), axis(from.getY(), to.getY(), t, angles), axis(from.getZ(), to.getZ(), t, angles));
    }
}
