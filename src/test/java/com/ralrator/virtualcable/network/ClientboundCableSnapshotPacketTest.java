/*
 * Encodes a snapshot packet into a Netty-backed FriendlyByteBuf, decodes it, and expects an equal
 * packet. The links use extreme coordinates, ids, signal strengths and flags. A second test checks
 * that decode throws on a link count of 100 001 before it reads any link.
 */
package com.ralrator.virtualcable.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrator.virtualcable.cable.CableEndpoint;
import com.ralrator.virtualcable.cable.CableLink;
import com.ralrator.virtualcable.cable.CableType;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ClientboundCableSnapshotPacketTest {
    private static CableEndpoint endpoint(String dimension, BlockPos pos, Direction face, String block) {
        return new CableEndpoint(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(dimension)), pos, face, ResourceLocation.parse(block));
    }

    @Test
    void snapshotKeepsEveryLinkSignalAndFlagOnTheWire() {
        // Extreme coordinates, including negative x and y and a large z, check that nothing is
        // narrowed or loses its sign on the wire.
        CableLink redstone = new CableLink(300L, CableType.REDSTONE,
                endpoint("minecraft:overworld", new BlockPos(-30_000_000, -64, 29_999_999), Direction.DOWN, "minecraft:lever"),
                endpoint("minecraft:overworld", new BlockPos(17, 319, -5), Direction.EAST, "minecraft:redstone_lamp"));
        // An id of Long.MAX_VALUE must keep all 64 bits.
        CableLink peripheral = new CableLink(Long.MAX_VALUE, CableType.PERIPHERAL,
                endpoint("minecraft:the_nether", BlockPos.m_122022_(0L), Direction.UP, "computercraft:computer_normal"),
                endpoint("minecraft:the_nether", new BlockPos(1, 2, 3), Direction.NORTH, "minecraft:chest"));
        // The two links have opposite flags and signals of 255 and 0, so a swapped, dropped or
        // truncated field would break the equality.
        ClientboundCableSnapshotPacket packet = new ClientboundCableSnapshotPacket(List.of(
                new ClientCableLink(redstone, 255, true, false, true, false, true, false),
                new ClientCableLink(peripheral, 0, false, true, false, true, false, true)));
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());

        ClientboundCableSnapshotPacket.encode(packet, buffer);

        assertEquals(packet, ClientboundCableSnapshotPacket.decode(buffer));
    }

    @Test
    void aCorruptLinkCountIsRefusedBeforeReading() {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // The buffer holds only this single count; decode is expected to refuse it with
        // IllegalArgumentException rather than try to read that many links.
        buffer.m_130130_(100_001);

        assertThrows(IllegalArgumentException.class, () -> ClientboundCableSnapshotPacket.decode(buffer));
    }
}
