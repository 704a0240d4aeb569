// Stand-in for Minecraft's MultiBufferSource; it counts vertices instead of drawing (Minecraft is not served by any registry here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.*;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Buffer> buffers = new LinkedHashMap<>();
        private final Map<String, Integer> drawn = new TreeMap<>();
        private final Map<String, Double> checksum = new TreeMap<>();

        @Override public VertexConsumer m_6299_(RenderType type) { return buffers.computeIfAbsent(type, t -> new Buffer()); }

        /** endBatch: pending vertices of every render type are drawn. */
        public void m_109911_() {
            buffers.forEach((type, b) -> {
                if (b.count == 0) return;
                drawn.merge(type.toString(), b.count, Integer::sum);
                checksum.merge(type.toString(), b.sum, Double::sum);
                b.count = 0; b.sum = 0;
            });
        }

        /** Stub-only: render type text → vertices flushed since the last reset. */
        public Map<String, Integer> drawn() { return new TreeMap<>(drawn); }
        /** Stub-only: render type text → sum of x + 2y + 3z over flushed vertices (pose-transformed). */
        public Map<String, Double> checksum() { return new TreeMap<>(checksum); }
        /** Stub-only: forget the drawn tallies (pending, unflushed vertices stay pending). */
        public void reset() { drawn.clear(); checksum.clear(); }

        private static final class Buffer implements VertexConsumer {
            private final Vector3f at = new Vector3f();
            int count; double sum;

            /**
             * Only the transformed position is kept; colour, UV, overlay, light and normal are
             * ignored, where the game writes them all.
             */
            @Override public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { pose.transformPosition(x, y, z, at); return this; }
            @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer m_7421_(float u, float v) { return this; }
            @Override public VertexConsumer m_86008_(int overlay) { return this; }
            @Override public VertexConsumer m_85969_(int light) { return this; }
            @Override public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
            @Override public void m_5752_() { count++; sum += at.x + 2.0 * at.y + 3.0 * at.z; }
        }
    }
}
