// Stand-in for PlayerAnimator's AnimationFormat (the real library is not served by any registry here).
package dev.kosmx.playerAnim.core.data;

public enum AnimationFormat {
    UNKNOWN
}
