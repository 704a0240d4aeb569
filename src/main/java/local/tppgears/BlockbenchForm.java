/*
 * Loads a per-gear model JSON of named groups into a tree of bones whose triangles sit in
 * bone-local space, then draws that tree each frame as solid-coloured quads. load parses each
 * group, converts its vertices relative to the group origin, fan-triangulates polygons and links
 * bones to their parents by name. render walks the roots recursively. Each bone takes its animated
 * translation, rotation and scale from GearAnimator, may get an aim correction, a head look or an
 * elastic-arm substitute, and passes its scale on to its children. The static lightning method
 * draws a fixed column of quads with the same white texture.
 */
package local.tppgears;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Lightweight Blockbench-native JSON reader/renderer.
 */
public class BlockbenchForm {
  /**
   * Every vertex samples this texture at the single UV (0.5, 0.5), so the visible colour comes
   * from each face's vertex colour.
   */
  private static final ResourceLocation WHITE = new ResourceLocation("tpp_gears", "textures/entity/white.png");
  /**
   * A triangle is stored as a quad with d repeated. The normal is the unit cross product of (c -
   * a) and (d - a) as computed in load, so it follows the source winding.
   */
  private record Face(Vector3f a, Vector3f b, Vector3f c, Vector3f d, Vector3f normal, int color) {}

  /**
   * x, y and z keep the group origin in source units, while face vertices are relative to it and
   * already divided by 16. center and half describe the axis-aligned box around the faces and stay
   * zero for a bone without faces.
   */
  private static class Bone {
    String name, parent;
    float x, y, z;
    Vector3f center = new Vector3f(), half = new Vector3f();
    List<Face> faces = new ArrayList<>();
    List<Bone> children = new ArrayList<>();
  }

  /**
   * Bones whose parent is null, in file order; every renderBone descent starts from one of these.
   */
  private final List<Bone> roots = new ArrayList<>();

  /**
   * The gear number picks the resource path, so gear 3 reads models/forms/gear3.json. A missing
   * resource makes orElseThrow throw, and a missing name, parent, origin, meshes or color entry
   * throws too, since none is defaulted.
   */
  static BlockbenchForm load(int gear) throws Exception {
    Resource resource = Minecraft.m_91087_().m_91098_()
        .m_213713_(new ResourceLocation("tpp_gears", "models/forms/gear" + gear + ".json")).orElseThrow();
    JsonObject json;
    try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
      json = JsonParser.parseReader(reader).getAsJsonObject();
    }
    BlockbenchForm form = new BlockbenchForm();
    // Insertion order keeps file order for roots and children. A parent may appear after its child
    // in the file, because links are made only after every group is read.
    Map<String, Bone> bones = new LinkedHashMap<>();
    for (JsonElement ge : json.getAsJsonArray("groups")) {
      JsonObject g = ge.getAsJsonObject();
      Bone b = new Bone();
      b.name = g.get("name").getAsString();
      b.parent = g.get("parent").isJsonNull() ? null : g.get("parent").getAsString();
      JsonArray o = g.getAsJsonArray("origin");
      b.x = o.get(0).getAsFloat(); b.y = o.get(1).getAsFloat(); b.z = o.get(2).getAsFloat();
      for (JsonElement me : g.getAsJsonArray("meshes")) {
        JsonObject mesh = me.getAsJsonObject();
        int color = mesh.get("color").getAsInt();
        List<Vector3f> vertices = new ArrayList<>();
        for (JsonElement ve : mesh.getAsJsonArray("vertices")) {
          // Example: with origin (0, 24, 0), vertex (8, 20, 4) becomes (0.5, 0.25, 0.25). Y is
          // flipped because model-part space has Y pointing down.
          JsonArray v = ve.getAsJsonArray();
          // Convert Blockbench coordinates to Minecraft model-part space once, so the
          // per-frame renderer only samples bones, multiplies matrices and emits quads.
          vertices.add(new Vector3f((v.get(0).getAsFloat() - b.x) / 16f,
              (b.y - v.get(1).getAsFloat()) / 16f, (v.get(2).getAsFloat() - b.z) / 16f));
        }
        for (JsonElement fe : mesh.getAsJsonArray("faces")) {
          JsonArray face = fe.getAsJsonArray();
          // Fewer than three indices cannot form a triangle, so the face is dropped.
          if (face.size() < 3) continue;
          Vector3f a = vertices.get(face.get(0).getAsInt());
          // Fan triangulation around the first index: face [0, 1, 2, 3] becomes triangles (0, 1,
          // 2) and (0, 2, 3).
          for (int i = 1; i < face.size() - 1; i++) {
            Vector3f c = vertices.get(face.get(i).getAsInt());
            Vector3f d = vertices.get(face.get(i + 1).getAsInt());
            Vector3f n = new Vector3f(c).sub(a).cross(new Vector3f(d).sub(a));
            // Collinear or repeated vertices give a near-zero cross product, and skipping them
            // avoids normalizing a zero vector.
            if (n.lengthSquared() < 1.0e-12) continue;
            n.normalize();
            // Preserve the source winding; each triangle is emitted as a degenerate quad.
            b.faces.add(new Face(a, c, d, d, n, color));
          }
        }
      }
      if (!b.faces.isEmpty()) {
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);
        // Bounds are taken in bone-local space before any animation or scale; AttackVisuals later
        // receives them together with the matrix that places them.
        for (Face f : b.faces) for (Vector3f v : List.of(f.a, f.b, f.c, f.d)) { min.min(v); max.max(v); }
        b.center = new Vector3f(min).add(max).mul(.5f);
        b.half = new Vector3f(max).sub(min).mul(.5f);
      }
      // A repeated group name replaces the earlier entry here. That earlier bone then becomes
      // neither a root nor a child and is never drawn.
      bones.put(b.name, b);
    }
    for (Bone b : bones.values()) if (b.parent == null) form.roots.add(b); else bones.get(b.parent).children.add(b);
    return form;
  }

  /**
   * renderToEntity is computed once from the pose at entry. Multiplying it by any later pose
   * matrix gives that bone's transform in the entity model space that modelToEntity describes.
   */
  void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
      float partial, Matrix4f modelToEntity) {
    // Maps the current render stack back into the enclosing entity model space.
    Matrix4f renderToEntity = new Matrix4f(modelToEntity).mul(new Matrix4f(pose.m_85850_().m_252922_()).invert());
    VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WHITE));
    // Roots start with unit parent scale, so their offset depends only on their own origin and
    // translation.
    for (Bone b : roots) renderBone(b, null, new Vec3f(1, 1, 1), pose, out, light, player, partial, renderToEntity);
  }

  /**
   * Each bone opens two nested pose entries. The outer one holds translation, rotations, aim
   * correction and head look, which the children inherit. The inner one adds only this bone's
   * scale, so scale reaches the children only through parentScale multiplying their offsets.
   */
  private void renderBone(Bone b, Bone parent, Vec3f parentScale,
      PoseStack pose, VertexConsumer out, int light, AbstractClientPlayer player, float partial,
      Matrix4f renderToEntity) {
    Vec3f t = GearAnimator.sample(player, b.name, TransformType.POSITION, partial);
    Vec3f r = GearAnimator.sample(player, b.name, TransformType.ROTATION, partial);
    Vec3f s = GearAnimator.scale(player, b.name, partial);

    pose.m_85836_();
    // Blockbench origins are absolute model positions; parent offsets are therefore
    // difference vectors.
    float px = parent == null ? 0 : parent.x;
    // Roots measure from y = 24, so a root with origin y 24 and no translation lands at y = 0. A
    // child 4 units below its parent, with a parent Y scale of 2, is placed (4 * 2) / 16 = 0.5
    // lower.
    float py = parent == null ? 24 : parent.y;
    float pz = parent == null ? 0 : parent.z;
    float x = ((b.x - px) * parentScale.getX() + t.getX()) / 16;
    float y = ((py - b.y) * parentScale.getY() + t.getY()) / 16;
    float z = ((b.z - pz) * parentScale.getZ() + t.getZ()) / 16;
    pose.m_252880_(x, y, z);

    // Rotations are applied Z, then Y, then X, so the X rotation acts on the geometry first.
    pose.m_252781_(Axis.f_252403_.m_252961_(r.getZ()));
    pose.m_252781_(Axis.f_252436_.m_252961_(r.getY()));
    pose.m_252781_(Axis.f_252529_.m_252961_(r.getX()));

    // Optional aim correction for attacking bones; it may also override the Y scale.
    AttackAim.Correction correction = AttackAim.solve(player, b.name,
        new Matrix4f(renderToEntity).mul(pose.m_85850_().m_252922_()), s.getY(), partial);
    // The correction rotation follows the animated rotation, and the replaced Y scale also reaches
    // the children through s.
    if (correction != null) {
      pose.m_252781_(correction.rotation());
      s = new Vec3f(s.getX(), correction.scaleY(), s.getZ());
    }

    if (b.name.equals("head")) {
      // Apply live camera look on top of the animated head pose, before the head's children.
      pose.m_252781_(Axis.f_252436_.m_252977_(FormLook.yaw(partial, player.f_20886_,
          player.f_20885_, player.f_20884_, player.f_20883_)));
      pose.m_252781_(Axis.f_252529_.m_252977_(FormLook.pitch(partial, player.f_19860_, player.m_146909_())));
    }

    // The side comes from the name prefix: any name not starting with left is treated as the right
    // side.
    boolean elastic = (b.name.endsWith("_forearm") || b.name.endsWith("_hand"))
        && SnakeVisuals.active(player, b.name.startsWith("left"));
    // Only the forearm triggers renderArm, so each active side is drawn once, using the forearm
    // transform before scaling.
    if (elastic && b.name.endsWith("_forearm"))
      SnakeVisuals.renderArm(player, b.name.startsWith("left"), pose, out, light, partial,
          new Matrix4f(renderToEntity).mul(pose.m_85850_().m_252922_()));
    pose.m_85836_();
    // A sampled 0 on an axis becomes 0.05 here, yet the children still receive the unclamped s as
    // parentScale.
    pose.m_85841_(Math.max(0.05f, s.getX()), Math.max(0.05f, s.getY()), Math.max(0.05f, s.getZ()));
    var matrix = pose.m_85850_();
    // Elastic arms are drawn by SnakeVisuals instead of the authored forearm and hand geometry.
    if (!elastic && b.name.endsWith("_hand"))
      AttackVisuals.capture(player, b.name, new Matrix4f(renderToEntity).mul(matrix.m_252922_()), b.center, b.half, partial);
    for (Face f : b.faces) {
      if (elastic) continue;
      vertex(out, matrix, f.a, f.normal, f.color, light);
      vertex(out, matrix, f.b, f.normal, f.color, light);
      vertex(out, matrix, f.c, f.normal, f.color, light);
      vertex(out, matrix, f.d, f.normal, f.color, light);
    }
    pose.m_85849_();
    // Children render after the inner entry closes, so this bone's scale matrix never reaches
    // them.
    for (Bone child : b.children) renderBone(child, b, s, pose, out, light, player, partial, renderToEntity);
    pose.m_85849_();
  }

  /**
   * Colour is packed as 0xRRGGBB, so 0xffeaba gives 255, 234, 186, and alpha is always 255.
   */
  private static void vertex(VertexConsumer out, PoseStack.Pose pose, Vector3f v, Vector3f n, int color, int light) {
    out.m_252986_(pose.m_252922_(), v.x, v.y, v.z).m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, 255)
        .m_7421_(.5f, .5f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_252943_(), n.x, n.y, n.z).m_5752_();
  }

  /**
   * Draws ten quads stacked 0.8 apart in Y, each 0.12 wide and 0.95 tall, so neighbours overlap by
   * 0.15. They sway sideways by up to 0.14 as time advances, and every quad gets the same colour,
   * normal and light value.
   */
  static void lightning(PoseStack pose, MultiBufferSource buffers, float time) {
    VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WHITE));
    for (int i = 0; i < 10; i++) {
      pose.m_85836_();
      pose.m_85837_(Math.sin(i * 3.3 + time) * .14, i * .8, 0);
      float w = .06f;
      var m = pose.m_85850_();
      Vector3f n = new Vector3f(0, 0, -1);
      for (Vector3f p : List.of(new Vector3f(-w,0,0), new Vector3f(w,0,0), new Vector3f(w,.95f,0), new Vector3f(-w,.95f,0)))
        vertex(out, m, p, n, 0xffeaba, 0xf000f0);
      pose.m_85849_();
    }
  }
}
