/*
 * Server-to-client message holding a list of client cable links. encode writes a count followed by
 * each link, and decode reads them back in that order. handle then passes the decoded list to
 * ClientCableState on the main thread.
 */
package com.ralrator.virtualcable.network;

import com.ralrator.virtualcable.client.ClientCableState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundCableSnapshotPacket(List<ClientCableLink> links) {
    public ClientboundCableSnapshotPacket {
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list don't
        // alter the packet, and a null element throws.
        links = List.copyOf(links);
    }

    public static void encode(ClientboundCableSnapshotPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.links.size());
        for (ClientCableLink link : packet.links) {
            link.write(buffer);
        }
    }

    public static ClientboundCableSnapshotPacket decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        // A negative count, or one above 100,000, is rejected before the list is sized from it.
        if (count < 0 || count > 100_000) {
            throw new IllegalArgumentException("Invalid cable snapshot size: " + count);
        }
        List<ClientCableLink> links = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            links.add(ClientCableLink.read(buffer));
        }
        return new ClientboundCableSnapshotPacket(links);
    }

    public static void handle(ClientboundCableSnapshotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued rather than run directly so that ClientCableState is replaced on the
        // main thread; the dist check keeps this client-only call from running on a dedicated
        // server.
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientCableState.replace(packet.links);
            }
        });
        context.setPacketHandled(true);
    }
}
