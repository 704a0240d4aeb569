package local.tppgears;

public final class AnimationClock {
    /** Looped clips wrap; others hold up to three ticks past the end. */
    public static int frame(long worldTicks, int finalTick, boolean looped) {
        // Negative world time counts as 0, and time past Integer.MAX_VALUE is pinned there before
        // the cast.
        int elapsed = (int) Math.max(0, Math.min(Integer.MAX_VALUE, worldTicks));
        // With finalTick 20, a looped clip cycles through 21 frames, so tick 21 maps back to 0. A
        // one-shot clip stops at 23, which matches the stopTick of endTick + 3.
        return looped ? elapsed % (finalTick + 1) : Math.min(elapsed, finalTick + 3);
    }
}
