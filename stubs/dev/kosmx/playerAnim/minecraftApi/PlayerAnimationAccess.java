// Stand-in for PlayerAnimator's PlayerAnimationAccess (the real library is not served by any registry here).
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Per-player animation stacks and data, keyed by the player object. The real library ticks the
 * stacks itself; here the game must call {@link #tickAll()} once per client tick and
 * {@link #clear()} on logout.
 */
public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new IdentityHashMap<>();
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new IdentityHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return STACKS.computeIfAbsent(player, p -> new AnimationStack());
    }

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return DATA.computeIfAbsent(player, p -> new PlayerAssociatedAnimationData());
    }

    public static void tickAll() {
        for (AnimationStack stack : STACKS.values()) stack.tick();
    }

    public static void clear() {
        STACKS.clear();
        DATA.clear();
    }

    /** Animations stored against one player by id. */
    public static final class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> animations = new HashMap<>();

        public void set(ResourceLocation id, IAnimation animation) {
            animations.put(id, animation);
        }
    }
}
