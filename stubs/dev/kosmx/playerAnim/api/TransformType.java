// Stand-in for PlayerAnimator's TransformType (the real library is not served by any registry here).
package dev.kosmx.playerAnim.api;

public enum TransformType {
    POSITION,
    ROTATION,
    SCALE
}
