/*
 * Reads the choreography JSON once from the classpath and caches it, then turns one named clip
 * into a keyframe animation. build walks each bone's rotation, position and scale arrays, enables
 * the three matching axes of a form_ or scale_ part and adds one keyframe per axis for every
 * entry, converting units on the way. AttackTiming and AttackVisuals read clip timing from the
 * same cached object through source().
 */
package local.tppgears;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.AnimationFormat;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Loads the choreography JSON and turns its clips into keyframe animations.
 */
public final class AnimationClips {
    private static JsonObject source;

    /**
     * Only a successful parse fills the cache; a missing resource throws IllegalStateException and
     * an IOException is rethrown unchecked, leaving source null so the next call tries again.
     * Synchronization keeps concurrent first calls from parsing twice.
     */
    public static synchronized JsonObject source() {
        if (source != null) return source;
        try (InputStream in = AnimationClips.class.getResourceAsStream(
                "/assets/tpp_gears/skeletal/choreography.json")) {
            if (in == null) throw new IllegalStateException("Missing choreography");
            source = JsonParser.parseReader(new InputStreamReader(in,
                                                                  StandardCharsets.UTF_8)).getAsJsonObject();
            return source;
        } catch (IOException error) {
            throw new RuntimeException(error);
        }
    }

    /**
     * An absent clip throws IllegalArgumentException carrying its name; range only feeds the
     * string-valued keyframes below.
     */
    public static KeyframeAnimation build(String name, float range) {
        JsonObject clip = source().getAsJsonObject(name);
        if (clip == null) throw new IllegalArgumentException(name);
        KeyframeAnimation.AnimationBuilder data =
                new KeyframeAnimation.AnimationBuilder(AnimationFormat.UNKNOWN);
        data.name = name;
        data.beginTick = 0;
        data.endTick = clip.get("length").getAsInt();
        data.stopTick = data.endTick + 3;  // pose holds briefly at the end
        data.isLooped = clip.get("loop").getAsBoolean();
        data.returnTick = 0;
        for (Map.Entry<String, JsonElement> bone : clip.getAsJsonObject("bones").entrySet()) {
            String boneName = bone.getKey();
            JsonObject tracks = bone.getValue().getAsJsonObject();
            // Every bone must carry all three arrays: an absent one comes back null and the loop
            // over it throws.
            for (String channel : List.of("rotation", "position", "scale")) {
                boolean scale = channel.equals("scale");
                boolean rotation = channel.equals("rotation");
                // Scale channels go to scale_ parts, everything else to form_ parts.
                KeyframeAnimation.StateCollection part = data.getOrCreatePart((scale ? "scale_" : "form_") + boneName);
                // Rotation and position share one form_ part but fill different slots,
                // pitch/yaw/roll versus x/y/z, while scale fills x/y/z of its own scale_ part.
                List<KeyframeAnimation.StateCollection.State> axes = rotation ?
                        List.of(part.pitch, part.yaw, part.roll) : List.of(part.x, part.y, part.z);
                for (KeyframeAnimation.StateCollection.State axis : axes) axis.setEnabled(true);
                // Each entry is [tick, first axis, second axis, third axis] with an optional fifth
                // easing name.
                for (JsonElement element : tracks.getAsJsonArray(channel)) {
                    JsonArray keyframe = element.getAsJsonArray();
                    int tick = keyframe.get(0).getAsInt();
                    for (int axis = 0; axis < 3; axis++) {
                        JsonElement value = keyframe.get(axis + 1);
                        // A string value stands for a length derived from the reach.
                        float number = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ?
                                Math.max(1, Math.min(55, range * 16 / 7 - 1)) : value.getAsFloat();
                        if (scale) number -= 1.0F; // scale keyframes are stored as offsets from 1
                        // Clips give rotations in degrees, so 90 becomes about 1.5708 radians
                        // here.
                        if (rotation) number = (float) Math.toRadians(number);
                        // Only a fifth element equal to LINEAR selects linear easing; an absent or
                        // different one falls back to in-out sine.
                        axes.get(axis).addKeyFrame(tick, number,
                                keyframe.size() > 4 && keyframe.get(4).getAsString().equals("LINEAR") ?
                                        Ease.LINEAR : Ease.INOUTSINE);
                    }
                }
            }
        }
        return data.build();
    }
}
