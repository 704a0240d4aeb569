/*
 * Draws fading afterimage boxes along the hands during attacks. capture is called per bone while
 * posing and samples a bone box's world position at most once per world tick inside the clip's
 * trail window, keeping the last five samples per player and bone. render runs at the
 * after-particles stage, expires ghosts older than five ticks and draws the rest as translucent
 * tinted boxes whose alpha falls with age. Logging out clears every trail.
 */
package local.tppgears;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Short-lived afterimage boxes trailing the hands during attacks. */
@Mod.EventBusSubscriber(modid = "tpp_gears", value = Dist.CLIENT)
public final class AttackVisuals {
    /**
     * center is in world coordinates; basis is the bone-to-entity matrix with its translation
     * zeroed, keeping only orientation and scale; half holds the box half-extents; born is the
     * world time of the sample.
     */
    private record Ghost(Vec3 center, Matrix4f basis, Vector3f half, long born, int color) {}

    /**
     * Keyed by the player's UUID text followed by the bone name, giving one trail per player and
     * bone.
     */
    private static final Map<String, ArrayDeque<Ghost>> TRAILS = new HashMap<>();
    private static final ResourceLocation WHITE = new ResourceLocation("tpp_gears", "textures/entity/white.png");

    static void capture(AbstractClientPlayer player, String bone, Matrix4f boneToEntity,
                        Vector3f center, Vector3f half, float partialTicks) {
        int attack = GearAnimator.attackSlot(player);
        if (attack < 0) return;
        int gear = ClientGears.form(player);
        if (!Forms.custom(gear)) return;
        float age = GearAnimator.attackAge(player, partialTicks);
        JsonObject clip = AnimationClips.source().getAsJsonObject("gear" + gear + "_attack" + attack);
        // age includes the partial tick; samples are taken only inside the clip's trailStart to
        // trailEnd window, both ends inclusive.
        if (age < clip.get("trailStart").getAsInt() || age > clip.get("trailEnd").getAsInt()) return;
        String key = player.m_20148_() + bone;
        ArrayDeque<Ghost> trail = TRAILS.computeIfAbsent(key, ignored -> new ArrayDeque<>());
        long now = player.m_9236_().m_46467_();
        // capture can run every frame, but a trail keeps at most one sample per world tick.
        if (!trail.isEmpty() && trail.peekLast().born() == now) return;

        // The box center is taken into entity space and then placed relative to the interpolated
        // player position.
        Vector3f local = boneToEntity.transformPosition(new Vector3f(center));
        Vec3 world = player.m_20318_(partialTicks)
                .m_82520_(local.x, local.y, local.z);
        // Skip samples that have barely moved since the last one.
        if (!trail.isEmpty() && trail.peekLast().center().m_82557_(world) < 0.0025) return;
        // Gear 5 gets one tint and every other gear the other.
        trail.add(new Ghost(world, new Matrix4f(boneToEntity).setTranslation(0, 0, 0),
                new Vector3f(half), now, gear == 5 ? 0xE7DDFF : 0xE82B4F));
        while (trail.size() > 5) trail.removeFirst();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        TRAILS.clear();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing at this one stage keeps each ghost from being drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null || client.f_91066_.f_92062_ && client.f_91074_ == null) return;
        long now = client.f_91073_.m_46467_();
        // Ghosts older than five ticks expire here and emptied trails are removed, so the map
        // keeps no entries for players who stopped attacking.
        TRAILS.values().forEach(trail -> trail.removeIf(ghost -> now - ghost.born() > 5));
        TRAILS.values().removeIf(ArrayDeque::isEmpty);
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(WHITE));
        Vec3 camera = event.getCamera().m_90583_();
        for (ArrayDeque<Ghost> trail : TRAILS.values()) for (Ghost ghost : trail) {
            float age = now - ghost.born() + event.getPartialTick();
            // Samples in their first 0.7 ticks are hidden, as are distant ones.
            if (age < 0.7 || age > 5 || ghost.center().m_82557_(camera) > 4096) continue;
            // Alpha falls linearly from 55 toward 0 over five ticks; at age 2.5 it is 27.
            int alpha = (int) (55 * (1 - age / 5));
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            // Translating by the offset from the camera and then applying basis lets the box be
            // drawn in bone-local units around its center.
            Vec3 position = ghost.center().m_82546_(camera);
            pose.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
            pose.m_252931_(ghost.basis());
            // Normals need the inverse transpose of basis so they stay perpendicular to the faces
            // when the bone is scaled unevenly.
            Matrix3f normalMatrix = new Matrix3f(ghost.basis()).invert().transpose();
            box(out, pose.m_85850_(), ghost.half(), ghost.color(), alpha, normalMatrix);
            pose.m_85849_();
        }
        // Ending the batch here draws the queued quads within this stage.
        buffers.m_109911_();
    }

    /**
     * Builds a box from eight corners at ±h and six quads; each face's corner order makes the
     * cross product of its first two edges point outward, so face 0,3,2,1 yields −z for the −z
     * side. UV stays at 0.5 on a white texture, so color comes only from the vertex tint and
     * alpha.
     */
    private static void box(VertexConsumer out, PoseStack.Pose pose, Vector3f h, int color,
                            int alpha, Matrix3f normalMatrix) {
        float x = h.x, y = h.y, z = h.z;
        Vector3f[] points = {
                new Vector3f(-x, -y, -z), new Vector3f(x, -y, -z), new Vector3f(x, y, -z), new Vector3f(-x, y, -z),
                new Vector3f(-x, -y, z), new Vector3f(x, -y, z), new Vector3f(x, y, z), new Vector3f(-x, y, z)
        };
        int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 4, 7, 3}, {1, 2, 6, 5}, {3, 7, 6, 2}, {0, 1, 5, 4}};
        for (int[] face : faces) {
            Vector3f normal = new Vector3f(points[face[1]]).sub(points[face[0]])
                    .cross(new Vector3f(points[face[2]]).sub(points[face[0]])).normalize();
            normalMatrix.transform(normal).normalize();
            for (int index : face) {
                Vector3f point = points[index];
                out.m_252986_(pose.m_252922_(), point.x, point.y, point.z)
                        .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha)
                        .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z).m_5752_();
            }
        }
    }
}
