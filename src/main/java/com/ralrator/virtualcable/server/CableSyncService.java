/*
 * Sends each player a snapshot of nearby cable links of the types they hold, and only when
 * something relevant has changed. For each player it remembers the held-type mask, the runtime
 * revision and the time of the last send. tick compares these on every call and builds the
 * snapshot from saved data, CableManager and the runtime's handlers. remove forgets a player, so
 * the next tick treats them as new.
 */
package com.ralrator.virtualcable.server;

import com.ralrator.virtualcable.cable.CableLink;
import com.ralrator.virtualcable.cable.CableManager;
import com.ralrator.virtualcable.cable.CableSavedData;
import com.ralrator.virtualcable.cable.CableType;
import com.ralrator.virtualcable.item.CableItem;
import com.ralrator.virtualcable.network.ClientCableLink;
import com.ralrator.virtualcable.network.ClientboundCableSnapshotPacket;
import com.ralrator.virtualcable.network.ModNetwork;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class CableSyncService {
    private static final int RESEND_INTERVAL = 20;
    /**
     * Keyed by player UUID; an entry exists for every player ticked since their last remove.
     */
    private static final Map<UUID, SyncState> PLAYER_STATES = new HashMap<>();

    private CableSyncService() {
    }

    public static void tick(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Set<CableType> heldTypes = heldTypes(player);
        int heldMask = mask(heldTypes);
        CableServerRuntime runtime = CableServerRuntime.get(level);
        SyncState previous = PLAYER_STATES.get(player.m_20148_());
        // A send is due the first time a player is seen, when the held types or the revision
        // change, or once RESEND_INTERVAL of f_19797_ has passed since the last send; for example,
        // sentAt 100 and f_19797_ 120 differ by 20, so a send is due.
        boolean due = previous == null
                || previous.heldMask != heldMask
                || previous.revision != runtime.revision()
                || player.f_19797_ - previous.sentAt >= RESEND_INTERVAL;
        if (!due) {
            return;
        }
        // A player who holds no cables and held none before gets no packet, only a refreshed
        // state. When a player stops holding cables, one empty snapshot is sent so the client
        // clears what it was showing.
        if (heldTypes.isEmpty() && (previous == null || previous.heldMask == 0)) {
            PLAYER_STATES.put(player.m_20148_(), new SyncState(0, runtime.revision(), player.f_19797_));
            return;
        }
        List<ClientCableLink> snapshot = heldTypes.isEmpty()
                ? List.of()
                : buildSnapshot(level, player, heldTypes, runtime);
        ModNetwork.sendSnapshot(player, new ClientboundCableSnapshotPacket(snapshot));
        PLAYER_STATES.put(player.m_20148_(), new SyncState(heldMask, runtime.revision(), player.f_19797_));
    }

    public static void remove(ServerPlayer player) {
        PLAYER_STATES.remove(player.m_20148_());
    }

    private static List<ClientCableLink> buildSnapshot(ServerLevel level, ServerPlayer player, Set<CableType> types,
            CableServerRuntime runtime) {
        // The radius is one more than the m_11312_ value, but never below 2.
        int radius = Math.max(2, level.m_7654_().m_6846_().m_11312_() + 1);
        List<CableLink> links = CableSavedData.get(level).linksNear(player.m_146902_(), radius, types);
        List<ClientCableLink> result = new ArrayList<>(links.size());
        for (CableLink link : links) {
            boolean loadedA = CableManager.isChunkLoaded(level, link.endpointA());
            boolean loadedB = CableManager.isChunkLoaded(level, link.endpointB());
            // Validity is checked only when the chunk is loaded, so an unloaded endpoint always
            // counts as invalid.
            boolean validA = loadedA && CableManager.isEndpointValid(level, link.endpointA());
            boolean validB = loadedB && CableManager.isEndpointValid(level, link.endpointB());
            boolean active = CableManager.isActive(link);
            // A redstone link is operational when it is active and both endpoints are valid; for a
            // peripheral link the integration decides. Only redstone links report a signal
            // strength.
            boolean operational = link.type() == CableType.REDSTONE
                    ? active && validA && validB
                    : runtime.peripheral().isOperational(link.id());
            int signalStrength = link.type() == CableType.REDSTONE
                    ? runtime.redstone().getLinkSignalStrength(link.id())
                    : 0;
            result.add(new ClientCableLink(
                    link, signalStrength, active, loadedA, loadedB, validA, validB, operational));
        }
        return result;
    }

    private static Set<CableType> heldTypes(ServerPlayer player) {
        EnumSet<CableType> types = EnumSet.noneOf(CableType.class);
        // Both hands are checked, and holding the same type in both yields a single entry.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof CableItem cableItem) {
                types.add(cableItem.type());
            }
        }
        return types;
    }

    private static int mask(Set<CableType> types) {
        int mask = 0;
        for (CableType type : types) {
            // Sets one bit per held type by ordinal; for example, ordinals 0 and 1 give 3, so any
            // change in the held set changes the mask.
            mask |= 1 << type.ordinal();
        }
        return mask;
    }

    private record SyncState(int heldMask, long revision, int sentAt) {
    }
}
