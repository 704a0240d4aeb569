// Stand-in for Minecraft's WalkAnimationState (Minecraft is not served by any registry here).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    public float m_267731_() { return speed; }
    /**
     * Fixed factor 0.4 and no position kept, unlike Minecraft's two-argument update.
     */
    public void update(float moved) { speed += (Math.min(1, moved * 4) - speed) * 0.4F; }
}
