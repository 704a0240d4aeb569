// Stand-in for PlayerAnimator's Ease (the real library is not served by any registry here).
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR {
        @Override
        public float invoke(float t) {
            return t;
        }
    },
    INOUTSINE {
        @Override
        public float invoke(float t) {
            return (float) -(Math.cos(Math.PI * t) - 1) / 2;
        }
    };

    /** Maps progress 0..1 between two keyframes to eased progress 0..1. */
    public abstract float invoke(float t);
}
