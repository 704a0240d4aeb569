// Stand-in for PlayerAnimator's Vec3f (the real library is not served by any registry here).
package dev.kosmx.playerAnim.core.util;

public final class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);

    private final float x;
    private final float y;
    private final float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public Float getZ() {
        return z;
    }

    public Vec3f add(Vec3f other) {
        return new Vec3f(x + other.x, y + other.y, z + other.z);
    }
}
