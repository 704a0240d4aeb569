// Stand-in for PlayerAnimator's AnimationStack (the real library is not served by any registry here).
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.List;

/** A player's animation layers. Nothing here blends layers, so priority is not used. */
public class AnimationStack {
    private final List<IAnimation> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(layer);
    }

    public void tick() {
        for (IAnimation layer : layers) layer.tick();
    }
}
