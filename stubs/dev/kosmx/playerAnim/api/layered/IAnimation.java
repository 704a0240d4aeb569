// Stand-in for PlayerAnimator's IAnimation (the real library is not served by any registry here).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    void tick();

    void setupAnim(float tickDelta);

    /** The part's transform, with value0's components for anything the animation leaves alone. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);
}
