/*
 * Draws cable links and pending endpoint selections as colored line overlays in the world, but
 * only while the player holds a cable item, and only for the cable types held. render is the event
 * entry point. It filters the render stage, collects the held types from both hands and shifts the
 * pose by the camera. It then draws each matching link from ClientCableState and the selection
 * stored on each held cable item, and finally ends the line batch. renderLink picks one color from
 * the link's load, validity and activity flags and draws a solid or dashed line plus a square
 * marker at each end. All geometry ends up in drawLine as two-vertex segments.
 */
package com.ralrator.virtualcable.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralrator.virtualcable.cable.CableEndpoint;
import com.ralrator.virtualcable.cable.CableType;
import com.ralrator.virtualcable.item.CableItem;
import com.ralrator.virtualcable.network.ClientCableLink;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class CableRenderer {
    /**
     * RGB components on a 0 to 255 scale, written straight into the vertex color with alpha fixed
     * at 255; renderLink, drawMarker and renderSelections choose among them.
     */
    private static final Color PERIPHERAL_COLOR = new Color(45, 205, 255);
    private static final Color REDSTONE_ON_COLOR = new Color(255, 35, 35);
    private static final Color REDSTONE_OFF_COLOR = new Color(128, 128, 128);
    private static final Color UNLOADED_COLOR = new Color(115, 115, 115);
    private static final Color INVALID_COLOR = new Color(255, 40, 210);
    private static final Color INACTIVE_COLOR = new Color(255, 170, 35);
    private static final Color SELECTED_COLOR = new Color(255, 240, 40);
    /**
     * Half the side of an endpoint marker, because the corners sit at center plus or minus each
     * axis vector: the square is 0.24 blocks across.
     */
    private static final double MARKER_SIZE = 0.12D;

    private CableRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; returning on every other stage keeps the
        // overlay from being emitted more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        // An empty set means no cable item is in either hand, so nothing is drawn; holding one
        // cable type hides links of any other type.
        Set<CableType> heldTypes = heldTypes(minecraft.f_91074_.m_21205_(), minecraft.f_91074_.m_21206_());
        if (heldTypes.isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110504_());

        poseStack.m_85836_();
        // The pose is pushed and shifted by the negated camera position, so the vertices below can
        // be given in absolute world coordinates; the matching pop comes after all drawing.
        poseStack.m_85837_(-cameraPosition.f_82479_, -cameraPosition.f_82480_, -cameraPosition.f_82481_);

        for (ClientCableLink clientLink : ClientCableState.links()) {
            // The dimension check looks only at endpoint A's dimension.
            if (heldTypes.contains(clientLink.link().type())
                    && clientLink.link().endpointA().dimension().equals(minecraft.f_91073_.m_46472_())) {
                renderLink(poseStack, consumer, clientLink);
            }
        }

        // Both hands are checked, so a selection stored on an off-hand cable item is also marked.
        renderSelections(poseStack, consumer, minecraft.f_91074_.m_21205_(), minecraft.f_91073_.m_46472_());
        renderSelections(poseStack, consumer, minecraft.f_91074_.m_21206_(), minecraft.f_91073_.m_46472_());

        poseStack.m_85849_();
        // Ending the lines batch here draws the queued vertices during this stage, after the pose
        // has already been restored.
        buffers.m_109912_(RenderType.m_110504_());
    }

    private static void renderLink(PoseStack poseStack, VertexConsumer consumer, ClientCableLink clientLink) {
        CableEndpoint endpointA = clientLink.link().endpointA();
        CableEndpoint endpointB = clientLink.link().endpointB();
        Vec3 start = endpointA.faceCenter();
        Vec3 end = endpointB.faceCenter();
        boolean unloaded = !clientLink.endpointALoaded() || !clientLink.endpointBLoaded();
        boolean invalid = !clientLink.endpointAValid() || !clientLink.endpointBValid();
        Color color;

        // Precedence is: invalid with both ends loaded, then unloaded, then working, then
        // inactive. A link with one unloaded end and one invalid end is therefore gray, not
        // magenta.
        if (invalid && !unloaded) {
            color = INVALID_COLOR;
        } else if (unloaded) {
            color = UNLOADED_COLOR;
        } else if (clientLink.active() && (clientLink.link().type() != CableType.PERIPHERAL || clientLink.operational())) {
            if (clientLink.link().type() == CableType.PERIPHERAL) {
                color = PERIPHERAL_COLOR;
            } else {
                // For non-peripheral links the color shows the signal: any strength above 0 is
                // red, and 0 is gray.
                color = clientLink.signalStrength() > 0 ? REDSTONE_ON_COLOR : REDSTONE_OFF_COLOR;
            }
        } else {
            color = INACTIVE_COLOR;
        }

        // The line is dashed whenever either end is unloaded, whatever color was picked.
        if (unloaded) {
            drawDashedLine(poseStack, consumer, start, end, color);
        } else {
            drawLine(poseStack, consumer, start, end, color);
        }

        // Markers are colored per end, so the end that is unloaded or invalid stands out even when
        // the line color reflects the whole link.
        Color markerA = !clientLink.endpointALoaded()
                ? UNLOADED_COLOR
                : clientLink.endpointAValid() ? color : INVALID_COLOR;
        Color markerB = !clientLink.endpointBLoaded()
                ? UNLOADED_COLOR
                : clientLink.endpointBValid() ? color : INVALID_COLOR;
        drawMarker(poseStack, consumer, endpointA, markerA);
        drawMarker(poseStack, consumer, endpointB, markerB);
    }

    private static void renderSelections(PoseStack poseStack, VertexConsumer consumer, ItemStack stack, ResourceKey<Level> dimension) {
        // Only cable items carry a selection; CableItem.getSelection yields an optional endpoint,
        // which is marked only if it lies in the current dimension.
        if (!(stack.m_41720_() instanceof CableItem)) {
            return;
        }
        CableItem.getSelection(stack)
                .filter(endpoint -> endpoint.dimension().equals(dimension))
                .ifPresent(endpoint -> drawMarker(poseStack, consumer, endpoint, SELECTED_COLOR));
    }

    private static void drawDashedLine(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end, Color color) {
        double length = start.m_82554_(end);
        // The line is cut into ceil(length / 0.5) equal pieces, at least 1, and only the
        // even-indexed pieces are drawn. For example, a length of 2.3 gives 5 pieces, so it draws
        // fractions 0 to 0.2, 0.4 to 0.6 and 0.8 to 1.0.
        int segments = Math.max(1, (int) Math.ceil(length / 0.50D));
        // Draw every other segment to produce the dashes
        for (int i = 0; i < segments; i += 2) {
            double from = (double) i / segments;
            double to = (double) Math.min(i + 1, segments) / segments;
            // Each dash runs between points interpolated along start to end at the fractions from
            // and to.
            drawLine(poseStack, consumer, start.m_165921_(end, from), start.m_165921_(end, to), color);
        }
    }

    private static void drawMarker(PoseStack poseStack, VertexConsumer consumer, CableEndpoint endpoint, Color color) {
        // Offset the marker slightly outward from the face
        Vec3 center = endpoint.faceCenter().m_82520_(
                endpoint.face().m_122429_() * 0.004D,
                endpoint.face().m_122430_() * 0.004D,
                endpoint.face().m_122431_() * 0.004D
        );

        Vec3 firstAxis;
        Vec3 secondAxis;
        // The two axes span the plane of the face, perpendicular to its normal: Y and Z for an X
        // face, X and Z for a Y face, and X and Y for a Z face.
        if (endpoint.face().m_122434_() == Direction.Axis.X) {
            firstAxis = new Vec3(0.0D, MARKER_SIZE, 0.0D);
            secondAxis = new Vec3(0.0D, 0.0D, MARKER_SIZE);
        } else if (endpoint.face().m_122434_() == Direction.Axis.Y) {
            firstAxis = new Vec3(MARKER_SIZE, 0.0D, 0.0D);
            secondAxis = new Vec3(0.0D, 0.0D, MARKER_SIZE);
        } else {
            firstAxis = new Vec3(MARKER_SIZE, 0.0D, 0.0D);
            secondAxis = new Vec3(0.0D, MARKER_SIZE, 0.0D);
        }

        // The corners are taken in order around the square, so the four edges below close the
        // outline.
        Vec3 cornerA = center.m_82546_(firstAxis).m_82546_(secondAxis);
        Vec3 cornerB = center.m_82549_(firstAxis).m_82546_(secondAxis);
        Vec3 cornerC = center.m_82549_(firstAxis).m_82549_(secondAxis);
        Vec3 cornerD = center.m_82546_(firstAxis).m_82549_(secondAxis);

        drawLine(poseStack, consumer, cornerA, cornerB, color);
        drawLine(poseStack, consumer, cornerB, cornerC, color);
        drawLine(poseStack, consumer, cornerC, cornerD, color);
        drawLine(poseStack, consumer, cornerD, cornerA, color);
    }

    private static void drawLine(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end, Color color) {
        Vec3 normal = end.m_82546_(start);
        // Segments with squared length below 1e-6 (under 0.001 blocks) are skipped, since they
        // have no usable direction; this also drops a zero-length dash when both endpoints
        // coincide.
        if (normal.m_82556_() < 1.0E-6D) {
            return;
        }
        // The unit direction of the segment is written as the vertex normal on both vertices.
        normal = normal.m_82541_();
        PoseStack.Pose pose = poseStack.m_85850_();
        // Positions go through the pose matrix and normals through its normal matrix, so the
        // camera translation applied in render takes effect here.
        consumer.m_252986_(pose.m_252922_(), (float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_)
                .m_6122_(color.red, color.green, color.blue, 255)
                .m_252939_(pose.m_252943_(), (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_)
                .m_6122_(color.red, color.green, color.blue, 255)
                .m_252939_(pose.m_252943_(), (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }

    private static Set<CableType> heldTypes(ItemStack mainHand, ItemStack offHand) {
        // An EnumSet collapses duplicates, so the same type in both hands counts once; a non-cable
        // stack adds nothing.
        EnumSet<CableType> types = EnumSet.noneOf(CableType.class);
        addHeldType(types, mainHand);
        addHeldType(types, offHand);
        return types;
    }

    private static void addHeldType(Set<CableType> types, ItemStack stack) {
        if (stack.m_41720_() instanceof CableItem cableItem) {
            types.add(cableItem.type());
        }
    }

    /**
     * Plain 0 to 255 channel values with no alpha.
     */
    private record Color(int red, int green, int blue) {
    }
}
