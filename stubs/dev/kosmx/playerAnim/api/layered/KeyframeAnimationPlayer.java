// Stand-in for PlayerAnimator's KeyframeAnimationPlayer (the real library is not served by any registry here).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.StateCollection;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Plays one KeyframeAnimation, one tick per {@link #tick()}. */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;

    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick) {
        this.data = data;
        this.currentTick = startTick;
    }

    public KeyframeAnimation getData() {
        return data;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /** Looped animations never stop; others stay active up to and including stopTick. */
    @Override
    public boolean isActive() {
        return data.isInfinite || currentTick <= data.stopTick;
    }

    /** Past endTick a looped animation wraps back to returnTick. */
    @Override
    public void tick() {
        currentTick++;
        if (data.isInfinite && currentTick > data.endTick) currentTick = data.returnTick;
    }

    /** Nothing to prepare: get3DTransform samples at currentTick plus its own tickDelta. */
    @Override
    public void setupAnim(float tickDelta) {
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        StateCollection part = data.getPart(modelName);
        if (part == null) return value0;
        float time = currentTick + tickDelta;
        boolean rotation = type == TransformType.ROTATION;
        return new Vec3f(
                (rotation ? part.pitch : part.x).sample(time, value0.getX()),
                (rotation ? part.yaw : part.y).sample(time, value0.getY()),
                (rotation ? part.roll : part.z).sample(time, value0.getZ()));
    }
}
