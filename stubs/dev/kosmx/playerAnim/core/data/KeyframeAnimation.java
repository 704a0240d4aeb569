// Stand-in for PlayerAnimator's KeyframeAnimation (the real library is not served by any registry here).
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Finished animation data; made by {@link AnimationBuilder#build()}. */
public final class KeyframeAnimation {
    public final String name;
    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final int returnTick;
    /** True when the animation loops. */
    public final boolean isInfinite;
    private final Map<String, StateCollection> parts;

    private KeyframeAnimation(AnimationBuilder b) {
        name = b.name;
        beginTick = b.beginTick;
        endTick = b.endTick;
        stopTick = b.stopTick;
        returnTick = b.returnTick;
        isInfinite = b.isLooped;
        parts = Map.copyOf(b.parts);
    }

    /** The named part, or null when the animation has none. */
    public StateCollection getPart(String partName) {
        return parts.get(partName);
    }

    public static final class AnimationBuilder {
        public String name;
        public int beginTick;
        public int endTick;
        public int stopTick;
        public boolean isLooped;
        public int returnTick;
        private final Map<String, StateCollection> parts = new LinkedHashMap<>();

        /**
         * The format is ignored in this stub; PlayerAnimator's builder stores it.
         */
        public AnimationBuilder(AnimationFormat format) {
        }

        public StateCollection getOrCreatePart(String partName) {
            return parts.computeIfAbsent(partName, k -> new StateCollection());
        }

        public KeyframeAnimation build() {
            return new KeyframeAnimation(this);
        }
    }

    /** The six animated axes of one part. */
    public static final class StateCollection {
        public final State x = new State();
        public final State y = new State();
        public final State z = new State();
        public final State pitch = new State();
        public final State yaw = new State();
        public final State roll = new State();

        /** One axis: an enabled flag and keyframes kept sorted by tick. */
        public static final class State {
            private record KeyFrame(int tick, float value, Ease ease) {
            }

            private final List<KeyFrame> keyFrames = new ArrayList<>();
            private boolean enabled;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public boolean isEnabled() {
                return enabled;
            }

            /** Inserted after any keyframes with the same or an earlier tick. */
            public void addKeyFrame(int tick, float value, Ease ease) {
                int i = keyFrames.size();
                while (i > 0 && keyFrames.get(i - 1).tick > tick) i--;
                keyFrames.add(i, new KeyFrame(tick, value, ease));
            }

            /**
             * Value at a (fractional) tick, eased by the later keyframe; holds the first value
             * before the first keyframe and the last after the last. Gives fallback when the axis
             * is disabled or has no keyframes.
             */
            public float sample(float tick, float fallback) {
                if (!enabled || keyFrames.isEmpty()) return fallback;
                KeyFrame before = null;
                for (KeyFrame next : keyFrames) {
                    if (next.tick > tick) {
                        if (before == null) return next.value;
                        float t = (tick - before.tick) / (next.tick - before.tick);
                        return before.value + (next.value - before.value) * next.ease.invoke(t);
                    }
                    before = next;
                }
                return before.value;
            }
        }
    }
}
