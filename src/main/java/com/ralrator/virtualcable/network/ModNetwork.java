/*
 * Owns the mod's single network channel and registers the snapshot packet on it. register must run
 * before sendSnapshot is used, because the channel only knows the message types added in register.
 */
package com.ralrator.virtualcable.network;

import com.ralrator.virtualcable.VirtualCable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both sides accept only the exact string "1", so a peer reporting any other protocol version
     * is refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath(VirtualCable.MODID, "main"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(PROTOCOL_VERSION::equals)
            .serverAcceptedVersions(PROTOCOL_VERSION::equals)
            .simpleChannel();
    private static int nextMessageId;
    private static boolean registered;

    private ModNetwork() {
    }

    /**
     * Synchronized and guarded by a flag, so repeated calls register only once. The snapshot
     * packet gets message id 0, and any message added later must be registered in the same order
     * on both sides so that the ids match.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        CHANNEL.messageBuilder(ClientboundCableSnapshotPacket.class, nextMessageId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundCableSnapshotPacket::encode)
                .decoder(ClientboundCableSnapshotPacket::decode)
                .consumerMainThread(ClientboundCableSnapshotPacket::handle)
                .add();
    }

    public static void sendSnapshot(ServerPlayer player, ClientboundCableSnapshotPacket packet) {
        CHANNEL.sendTo(packet, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }
}
