/*
 * Carries redstone signals across virtual cable links that join two block faces. Events queue link
 * ids, and tick samples each queued link in both directions and stores the two strengths. It then
 * recomputes the combined input at both endpoints and notifies the neighbours of any endpoint
 * whose input changed. getVirtualInput answers queries for a face's input from those stored
 * totals. changeListener, which is the runtime's revision counter, runs whenever signals, endpoint
 * inputs or chunk load state change.
 */
package com.ralrator.virtualcable.server;

import com.ralrator.virtualcable.cable.CableEndpoint;
import com.ralrator.virtualcable.cable.CableLink;
import com.ralrator.virtualcable.cable.CableManager;
import com.ralrator.virtualcable.cable.CableSavedData;
import com.ralrator.virtualcable.cable.CableType;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

public final class RedstoneCableHandler {
    // Id of the link currently being sampled (0 = none); its own output is left out of the virtual input.
    private static final ThreadLocal<Long> SAMPLING_LINK = ThreadLocal.withInitial(() -> 0L);

    private final ServerLevel level;
    private final Runnable changeListener;
    /**
     * Link ids waiting to be resampled on the next tick; it is a set, so a link queued by several
     * events is updated once.
     */
    private final LongSet pendingLinks = new LongOpenHashSet();
    /**
     * Chunk keys reported by onChunkUnloaded and not yet reloaded; isEndpointLoaded treats these
     * chunks as unloaded whatever CableManager reports.
     */
    private final LongSet unloadedChunks = new LongOpenHashSet();
    /**
     * Last sampled strength per link in each direction; ids that are missing read as 0 through
     * defaultReturnValue.
     */
    private final Long2IntOpenHashMap signalsAToB = new Long2IntOpenHashMap();
    private final Long2IntOpenHashMap signalsBToA = new Long2IntOpenHashMap();
    /**
     * Strongest incoming signal per endpoint face. Only non-zero totals are kept, so a missing
     * entry means 0.
     */
    private final Map<EndpointKey, Integer> endpointInputs = new HashMap<>();

    public RedstoneCableHandler(ServerLevel level, Runnable changeListener) {
        this.level = level;
        this.changeListener = changeListener;
        signalsAToB.defaultReturnValue(0);
        signalsBToA.defaultReturnValue(0);
    }

    public void queueAll() {
        for (CableLink link : CableSavedData.get(level).links()) {
            if (link.type() == CableType.REDSTONE) {
                pendingLinks.add(link.id());
            }
        }
    }

    public void onLinkAdded(CableLink link) {
        if (link.type() == CableType.REDSTONE) {
            pendingLinks.add(link.id());
        }
    }

    public void onLinkRemoved(CableLink link) {
        if (link.type() != CableType.REDSTONE) {
            return;
        }
        // The link's signals are dropped before the endpoints are recomputed, so both endpoints
        // lose this link's contribution at once and their neighbours are notified if the input
        // falls.
        pendingLinks.remove(link.id());
        signalsAToB.remove(link.id());
        signalsBToA.remove(link.id());
        recomputeEndpointInput(link.endpointA());
        recomputeEndpointInput(link.endpointB());
        changeListener.run();
    }

    public void onBlockChanged(BlockPos pos) {
        for (CableLink link : CableSavedData.get(level).linksInChunk(new ChunkPos(pos))) {
            if (link.type() == CableType.REDSTONE
                    && (link.endpointA().pos().equals(pos) || link.endpointB().pos().equals(pos))) {
                pendingLinks.add(link.id());
            }
        }
    }

    public void onChunkLoaded(ChunkPos chunkPos) {
        unloadedChunks.remove(chunkPos.m_45588_());
        queueChunk(chunkPos);
        changeListener.run();
    }

    public void onChunkUnloaded(ChunkPos chunkPos) {
        unloadedChunks.add(chunkPos.m_45588_());
        queueChunk(chunkPos);
        changeListener.run();
    }

    public void tick() {
        if (pendingLinks.isEmpty()) {
            return;
        }
        // The queue is copied and cleared before any update runs. A link queued during the
        // updates, for example by a neighbour notification, therefore waits for the next tick
        // instead of changing the set being read.
        long[] queued = pendingLinks.toLongArray();
        pendingLinks.clear();
        for (long linkId : queued) {
            updateLink(linkId);
        }
    }

    public int getVirtualInput(BlockPos targetPos, Direction targetFace) {
        EndpointKey endpoint = new EndpointKey(targetPos, targetFace);
        long samplingLink = SAMPLING_LINK.get();
        // While sampleSignal is querying the world on this thread, the input is computed live
        // without the link being sampled, so a link never reads back its own output; otherwise the
        // cached total is returned.
        if (samplingLink != 0L) {
            return strongestInput(endpoint, samplingLink);
        }
        return endpointInputs.getOrDefault(endpoint, 0);
    }

    public int getLinkSignalStrength(long linkId) {
        // Reports the stronger of the two directions; for example, 12 one way and 3 back gives 12.
        // Unknown ids give 0.
        return Math.max(signalsAToB.get(linkId), signalsBToA.get(linkId));
    }

    private void queueChunk(ChunkPos chunkPos) {
        for (CableLink link : CableSavedData.get(level).linksInChunk(chunkPos)) {
            if (link.type() == CableType.REDSTONE) {
                pendingLinks.add(link.id());
            }
        }
    }

    private void updateLink(long linkId) {
        CableLink link = CableSavedData.get(level).get(linkId);
        // A link that has vanished or changed type loses its stored signals and is not resampled.
        if (link == null || link.type() != CableType.REDSTONE) {
            signalsAToB.remove(linkId);
            signalsBToA.remove(linkId);
            return;
        }
        int previousAToB = signalsAToB.get(linkId);
        int previousBToA = signalsBToA.get(linkId);
        int currentAToB = sampleSignal(link, link.endpointA(), link.endpointB());
        int currentBToA = sampleSignal(link, link.endpointB(), link.endpointA());
        signalsAToB.put(linkId, currentAToB);
        signalsBToA.put(linkId, currentBToA);

        boolean inputChanged = recomputeEndpointInput(link.endpointA());
        inputChanged |= recomputeEndpointInput(link.endpointB());
        // The listener runs once if either direction's strength or either endpoint's total
        // changed.
        if (previousAToB != currentAToB || previousBToA != currentBToA || inputChanged) {
            changeListener.run();
        }
    }

    private int sampleSignal(CableLink link, CableEndpoint source, CableEndpoint target) {
        // The signal is 0 when the link is inactive, when the source is unloaded or invalid, or
        // when the target is loaded but invalid; a target that is unloaded still receives the
        // signal.
        if (!CableManager.isActive(link) || !isEndpointLoaded(source)
                || !CableManager.isEndpointValid(level, source)
                || isEndpointLoaded(target) && !CableManager.isEndpointValid(level, target)) {
            return 0;
        }
        // The link id is set before the world is queried and removed in finally, so
        // getVirtualInput sees it only during this query, even if the query throws.
        SAMPLING_LINK.set(link.id());
        try {
            return level.m_277185_(source.pos(), source.face().m_122424_());
        } finally {
            SAMPLING_LINK.remove();
        }
    }

    private boolean recomputeEndpointInput(CableEndpoint endpoint) {
        EndpointKey key = EndpointKey.of(endpoint);
        int previous = endpointInputs.getOrDefault(key, 0);
        // An unloaded endpoint is given 0, and a total of 0 removes the entry to keep the map
        // sparse.
        int strongest = isEndpointLoaded(endpoint) ? strongestInput(key, 0L) : 0;
        if (strongest == 0) {
            endpointInputs.remove(key);
        } else {
            endpointInputs.put(key, strongest);
        }
        // Neighbours are notified only for loaded endpoints, but the change is still reported to
        // the caller.
        if (previous != strongest && isEndpointLoaded(endpoint)) {
            level.m_46586_(endpoint.pos(), Blocks.f_50016_,
                    endpoint.pos().m_121945_(endpoint.face()));
        }
        return previous != strongest;
    }

    /**
     * Only links stored in the endpoint's chunk are checked. Where this face is a link's A end,
     * the input is that link's B-to-A signal; where it is the B end, the input is the A-to-B
     * signal. For example, a link with A-to-B 15 and B-to-A 4 gives 4 at its A end.
     */
    private int strongestInput(EndpointKey endpoint, long excludedLinkId) {
        int strongest = 0;
        for (CableLink candidate : CableSavedData.get(level).linksInChunk(new ChunkPos(endpoint.pos()))) {
            if (candidate.type() == CableType.REDSTONE && candidate.id() != excludedLinkId) {
                if (endpoint.matches(candidate.endpointA())) {
                    strongest = Math.max(strongest, signalsBToA.get(candidate.id()));
                }
                if (endpoint.matches(candidate.endpointB())) {
                    strongest = Math.max(strongest, signalsAToB.get(candidate.id()));
                }
            }
        }
        return strongest;
    }

    private boolean isEndpointLoaded(CableEndpoint endpoint) {
        return !unloadedChunks.contains(new ChunkPos(endpoint.pos()).m_45588_())
                && CableManager.isChunkLoaded(level, endpoint);
    }

    private record EndpointKey(BlockPos pos, Direction face) {
        private EndpointKey {
            pos = pos.m_7949_();
        }

        static EndpointKey of(CableEndpoint endpoint) {
            return new EndpointKey(endpoint.pos(), endpoint.face());
        }

        boolean matches(CableEndpoint endpoint) {
            // Positions are compared with equals and faces by identity, which is enough for enum
            // constants.
            return pos.equals(endpoint.pos()) && face == endpoint.face();
        }
    }
}
