/*
 * Keeps one runtime per server level, which passes cable events on to a redstone handler and a
 * peripheral integration and counts changes in a revision number. get creates a runtime on first
 * use and replays every saved link into both handlers; remove closes it. Each event method
 * forwards to both handlers and then raises the revision, which CableSyncService compares to
 * decide when to resend snapshots.
 */
package com.ralrator.virtualcable.server;

import com.ralrator.virtualcable.cable.CableLink;
import com.ralrator.virtualcable.cable.CableSavedData;
import com.ralrator.virtualcable.compat.NoPeripheralIntegration;
import com.ralrator.virtualcable.compat.PeripheralIntegration;
import com.ralrator.virtualcable.compat.cctweaked.CCTweakedCompat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.fml.ModList;

public final class CableServerRuntime implements AutoCloseable {
    /**
     * Keyed by level identity rather than by equals, and every access synchronizes on the map.
     */
    private static final Map<ServerLevel, CableServerRuntime> RUNTIMES = new IdentityHashMap<>();

    private final ServerLevel level;
    private final RedstoneCableHandler redstone;
    private final PeripheralIntegration peripheral;
    /**
     * Starts at 1 and only grows; a player whose recorded revision differs from this value is sent
     * a new snapshot.
     */
    private long revision = 1;

    private CableServerRuntime(ServerLevel level) {
        this.level = level;
        this.redstone = new RedstoneCableHandler(level, this::markChanged);
        // The CC: Tweaked integration is created only when the computercraft mod is loaded;
        // otherwise a NoPeripheralIntegration is used.
        this.peripheral = ModList.get().isLoaded("computercraft")
                ? CCTweakedCompat.create(level, this::markChanged)
                : new NoPeripheralIntegration();
        // Links already in saved data are fed to both handlers, so state loaded from disk is
        // rebuilt without a call to markChanged.
        for (CableLink link : CableSavedData.get(level).links()) {
            redstone.onLinkAdded(link);
            peripheral.onLinkAdded(link);
        }
    }

    public static CableServerRuntime get(ServerLevel level) {
        synchronized (RUNTIMES) {
            return RUNTIMES.computeIfAbsent(level, CableServerRuntime::new);
        }
    }

    public static CableServerRuntime getIfPresent(ServerLevel level) {
        synchronized (RUNTIMES) {
            return RUNTIMES.get(level);
        }
    }

    public static void remove(ServerLevel level) {
        CableServerRuntime runtime;
        synchronized (RUNTIMES) {
            runtime = RUNTIMES.remove(level);
        }
        // The runtime is closed after the lock is released, and only if one existed for that
        // level.
        if (runtime != null) {
            runtime.close();
        }
    }

    public static void refreshAll() {
        synchronized (RUNTIMES) {
            RUNTIMES.values().forEach(CableServerRuntime::queueAll);
        }
    }

    public RedstoneCableHandler redstone() {
        return redstone;
    }

    public PeripheralIntegration peripheral() {
        return peripheral;
    }

    public long revision() {
        return revision;
    }

    public void onLinkAdded(CableLink link) {
        redstone.onLinkAdded(link);
        peripheral.onLinkAdded(link);
        markChanged();
    }

    public void onLinkRemoved(CableLink link) {
        redstone.onLinkRemoved(link);
        peripheral.onLinkRemoved(link);
        markChanged();
    }

    public void onBlockChanged(BlockPos pos) {
        // Only positions that are an endpoint of some link stored in that position's chunk are
        // forwarded, so ordinary block changes neither queue work nor raise the revision.
        boolean isEndpoint = CableSavedData.get(level).linksInChunk(new ChunkPos(pos)).stream()
                .anyMatch(link -> link.endpointA().pos().equals(pos) || link.endpointB().pos().equals(pos));
        if (!isEndpoint) {
            return;
        }
        redstone.onBlockChanged(pos);
        peripheral.onBlockChanged(pos);
        markChanged();
    }

    public void onChunkLoaded(ChunkPos chunkPos) {
        redstone.onChunkLoaded(chunkPos);
        peripheral.onChunkLoaded(chunkPos);
        markChanged();
    }

    public void onChunkUnloaded(ChunkPos chunkPos) {
        redstone.onChunkUnloaded(chunkPos);
        peripheral.onChunkUnloaded(chunkPos);
        markChanged();
    }

    public void tick() {
        redstone.tick();
        peripheral.tick();
    }

    public void queueAll() {
        redstone.queueAll();
        // Announces every saved link to the peripheral integration again, while the redstone
        // handler only queues its links for its next tick.
        for (CableLink link : CableSavedData.get(level).links()) {
            peripheral.onLinkAdded(link);
        }
        markChanged();
    }

    @Override
    public void close() {
        // Only the peripheral integration is closed; the redstone handler has no close step.
        peripheral.close();
    }

    private void markChanged() {
        revision++;
    }
}
