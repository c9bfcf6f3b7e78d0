// Stand-in for Minecraft 1.20.1's MultiBufferSource: a line buffer whose endBatch "draws" by listing each segment.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /**
     * Unlike Minecraft's buffer source, nothing is rendered here. Each pair of vertices becomes
     * one text line in pending, and normals and the render type are ignored. m_109912_ moves the
     * pending lines into drawn.
     */
    class BufferSource implements MultiBufferSource {
        /** Segments drawn so far: both ends after the pose, then the colour. */
        public final List<String> drawn = new ArrayList<>();
        private final List<String> pending = new ArrayList<>();
        private final List<Vector3f> vertices = new ArrayList<>();
        private Vector3f position;
        private int[] colour;

        private final VertexConsumer lines = new VertexConsumer() {
            @Override
            public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                position = pose.transformPosition(x, y, z, new Vector3f());
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                colour = new int[] {red, green, blue, alpha};
                return this;
            }

            @Override
            public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
                return this;
            }

            @Override
            public void m_5752_() {
                vertices.add(position);
                if (vertices.size() == 2) {
                    pending.add(String.format(Locale.ROOT, "line %.3f %.3f %.3f -> %.3f %.3f %.3f rgb %d,%d,%d",
                            vertices.get(0).x, vertices.get(0).y, vertices.get(0).z,
                            vertices.get(1).x, vertices.get(1).y, vertices.get(1).z, colour[0], colour[1], colour[2]));
                    vertices.clear();
                }
            }
        };

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return lines;
        }

        public void m_109912_(RenderType type) {
            drawn.addAll(pending);
            pending.clear();
        }
    }
}
