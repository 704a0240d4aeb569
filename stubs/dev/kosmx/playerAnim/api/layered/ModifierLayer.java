// Stand-in for PlayerAnimator's ModifierLayer (the real library is not served by any registry here).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Holds one replaceable animation (or none) and passes calls through to it. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public void setAnimation(T animation) {
        this.animation = animation;
    }

    public T getAnimation() {
        return animation;
    }

    @Override
    public boolean isActive() {
        return animation != null && animation.isActive();
    }

    @Override
    public void tick() {
        if (animation != null) animation.tick();
    }

    @Override
    public void setupAnim(float tickDelta) {
        if (animation != null) animation.setupAnim(tickDelta);
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return isActive() ? animation.get3DTransform(modelName, type, tickDelta, value0) : value0;
    }
}
