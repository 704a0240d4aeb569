package local.tppgears;

/** How strongly a striking forearm bends toward its target around one impact tick. */
public final class AttackEnvelope {
    private AttackEnvelope() {
    }

    /**
     * Zero from three ticks before the hit tick to three ticks after it; inside, the weight rises to
     * 1 at the hit and falls back, smoothstepped so the bend starts and ends gently. Three ticks keep
     * the alternating fists of a flurry, eight ticks apart per arm, from blending into one bend.
     */
    public static float weight(float age, int hit) {
        // Zero from three ticks off the hit, so the weights at 6 and 14 in the tests are already
        // clamped.
        float t = Math.max(0, 1 - Math.abs(age - hit) / 3F);
        // One tick off the hit: t = 2/3, so the weight is 4/9 * 5/3 = 20/27, about 0.74.
        return t * t * (3 - 2 * t);
    }
}
