/*
 * Drives per-player keyframe animation through the playerAnim library. Each player gets a Playback
 * holding a ModifierLayer added at priority 10000. Motion packets are queued by entity id and
 * consumed in update, which plays the packet's clip or falls back to a looping idle, walk, flight
 * or boost clip for the current gear. synchronize keeps each clip's frame tied to world time
 * through AnimationClock. When play switches clips it snapshots the current bone transforms, and
 * value blends from that snapshot over 4 ticks; sample and scale read these blended values per
 * bone.
 */
package local.tppgears;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class GearAnimator {
    private static final ResourceLocation ID = new ResourceLocation("tpp_gears", "skeletal_form");
    /**
     * Keyed by UUID, while PENDING is keyed by the int entity id; entries leave only through
     * clear.
     */
    private static final Map<UUID, Playback> PLAYERS = new HashMap<>();
    /**
     * Only the latest Motion per entity is kept, since put replaces any earlier one not yet
     * consumed.
     */
    private static final Map<Integer, GearPackets.Motion> PENDING = new HashMap<>();

    private static class Playback {
        ModifierLayer<KeyframeAnimationPlayer> layer = new ModifierLayer<>();
        String clip = "";
        /**
         * World tick until which a one-shot clip may not be replaced; Long.MAX_VALUE for infinite
         * clips.
         */
        long until;
        long start;
        long blendStart;
        Map<String, Vec3f> from = Map.of();
        boolean flying;
        boolean boost;
        int gear;
    }

    /**
     * Bones whose pose is snapshotted in play; a bone missing here gets no blend and jumps
     * straight to the new clip.
     */
    private static final String[] BONES = {"torso", "body", "head", "right_arm", "left_arm", "right_forearm", "left_forearm",
            "right_hand", "left_hand", "right_leg", "left_leg", "right_shin", "left_shin", "hair", "smoke", "sash"};

    static void motion(GearPackets.Motion motion) {
        PENDING.put(motion.entity(), motion);
    }

    static void clear() {
        PLAYERS.clear();
        PENDING.clear();
    }

    /**
     * Creates the Playback on first use and registers its layer once, both with the player's layer
     * stack and under ID.
     */
    static Playback data(AbstractClientPlayer player) {
        return PLAYERS.computeIfAbsent(player.m_20148_(), uuid -> {
            Playback playback = new Playback();
            PlayerAnimationAccess.getPlayerAnimLayer(player).addAnimLayer(10000, playback.layer);
            PlayerAnimationAccess.getPlayerAssociatedData(player).set(ID, playback.layer);
            return playback;
        });
    }

    private static void play(AbstractClientPlayer player, Playback playback, String clip, long start, int length,
            float reach) {
        // Ticks since the packet's start, clamped to 0; with world time 105 and start 100 the clip
        // begins 5 ticks in.
        int elapsed = (int) Math.max(0, player.m_9236_().m_46467_() - start);
        KeyframeAnimation animation = AnimationClips.build(clip, reach);
        Map<String, Vec3f> snapshot = new HashMap<>();
        playback.layer.setupAnim(0);
        // Capture the current pose so the new clip can blend in from it.
        if (playback.layer.isActive()) {
            for (String bone : BONES) {
                for (TransformType type : List.of(TransformType.POSITION, TransformType.ROTATION)) {
                    snapshot.put("form_" + bone + type, value(player, playback, "form_" + bone, type, 0));
                }
                // Scale offsets are stored only under POSITION, matching how scale() reads them.
                snapshot.put("scale_" + bone + TransformType.POSITION, value(player, playback, "scale_" + bone, TransformType.POSITION, 0));
            }
        }
        playback.layer.setAnimation(new KeyframeAnimationPlayer(animation, elapsed));
        playback.clip = clip;
        playback.start = start;
        // With start 100 and length 40, the clip is protected until tick 140.
        playback.until = animation.isInfinite ? Long.MAX_VALUE : start + length;
        playback.from = snapshot;
        // The blend clock starts now, not at start, so a late packet still blends over a full 4
        // ticks.
        playback.blendStart = player.m_9236_().m_46467_();
    }

    static void update(AbstractClientPlayer player, int gear) {
        Playback playback = data(player);
        long now = player.m_9236_().m_46467_();
        synchronize(player, playback);
        GearPackets.Motion incoming = PENDING.remove(player.m_19879_());
        if (incoming != null) {
            playback.flying = incoming.flying();
            playback.boost = incoming.boost();
            playback.gear = incoming.gear();
            // Gear 0 stops the animation and returns before the custom-form check.
            if (incoming.gear() == 0) {
                playback.layer.setAnimation(null);
                playback.clip = "";
                return;
            }
            String name = clip(incoming.gear(), incoming.code());
            // Codes below 20 (transform and attacks) restart even when the clip name is unchanged;
            // codes 21 and 22 restart only on a name change.
            if (!name.equals(playback.clip) || incoming.code() < 20) {
                play(player, playback, name, incoming.start(), incoming.duration(), incoming.reach());
            }
        }
        if (!Forms.custom(gear)) {
            playback.layer.setAnimation(null);
            playback.clip = "";
            return;
        }
        playback.gear = gear;
        // A one-shot clip keeps playing until its until tick; clips ending in _idle, _walk,
        // _flight or _boost may be replaced at once.
        if (now < playback.until && playback.layer.isActive() && !playback.clip.endsWith("_idle") && !playback.clip.endsWith("_walk")
                && !playback.clip.endsWith("_flight") && !playback.clip.endsWith("_boost")) {
            return;
        }
        // Not flying with m_267731_() of 0.1 at gear 4 gives "gear4_walk"; flying with boost gives
        // "gear4_boost".
        String wanted = "gear" + gear + "_" + (playback.flying ? playback.boost ? "boost" : "flight" : player.f_267362_.m_267731_() > 0.08 ? "walk" : "idle");
        if (!wanted.equals(playback.clip) || !playback.layer.isActive()) {
            play(player, playback, wanted, now, 40, 1.0F);
        }
    }

    private static void synchronize(AbstractClientPlayer player, Playback playback) {
        KeyframeAnimationPlayer animPlayer = (KeyframeAnimationPlayer) playback.layer.getAnimation();
        if (animPlayer == null) {
            return;
        }
        KeyframeAnimation animation = animPlayer.getData();
        // Rebuilds the player only when its tick differs from the frame AnimationClock derives
        // from elapsed world time.
        int wanted = AnimationClock.frame(player.m_9236_().m_46467_() - playback.start, animation.endTick, animation.isInfinite);
        if (animPlayer.getCurrentTick() != wanted) {
            playback.layer.setAnimation(new KeyframeAnimationPlayer(animation, wanted));
        }
    }

    public static String clip(int gear, int code) {
        // Code 0 maps to transform, 1–6 to attack0–attack5, 21 to flight, 22 to boost, and
        // anything else to idle; clip(4, 3) is "gear4_attack2".
        String suffix = code == 0 ? "transform" : code >= 1 && code <= 6 ? "attack" + (code - 1)
                : code == 21 ? "flight" : code == 22 ? "boost" : "idle";
        return "gear" + gear + "_" + suffix;
    }

    private static Vec3f value(AbstractClientPlayer player, Playback playback, String key, TransformType type, float partial) {
        Vec3f target = playback.layer.get3DTransform(key, type, partial, Vec3f.ZERO);
        Vec3f from = playback.from.get(key + type);
        // No snapshot means no blend, as when the layer was inactive when play was called.
        if (from == null) {
            return target;
        }
        // Smoothstep blend from the captured pose over 4 ticks.
        long now = player.m_9236_().m_46467_();
        float t = Math.max(0, Math.min(1, (now - playback.blendStart + partial) / 4.0F));
        // Smoothstep: a raw t of 0.25 becomes 0.15625, and 0.5 stays 0.5.
        t = t * t * (3 - 2 * t);
        return PoseBlend.mix(from, target, t, type == TransformType.ROTATION);
    }

    static Vec3f sample(AbstractClientPlayer player, String bone, TransformType type, float partial) {
        Playback playback = data(player);
        playback.layer.setupAnim(partial);
        return value(player, playback, "form_" + bone, type, partial);
    }

    static Vec3f scale(AbstractClientPlayer player, String bone, float partial) {
        Playback playback = data(player);
        // Adds 1 so a zero offset yields unit scale.
        return value(player, playback, "scale_" + bone, TransformType.POSITION, partial).add(new Vec3f(1, 1, 1));
    }

    static int attackSlot(AbstractClientPlayer player) {
        String clip = data(player).clip;
        int index = clip.indexOf("_attack");
        // Parses the digits after "_attack", so "gear4_attack2" gives 2; any other clip gives -1.
        return index < 0 ? -1 : Integer.parseInt(clip.substring(index + 7));
    }

    static float attackAge(AbstractClientPlayer player, float partial) {
        return player.m_9236_().m_46467_() - data(player).start + partial;
    }

    static boolean flying(AbstractClientPlayer player) {
        return data(player).flying;
    }

    static boolean boost(AbstractClientPlayer player) {
        return data(player).boost;
    }
}
