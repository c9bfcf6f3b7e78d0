/*
 * Binds peripheral cable links to CC: Tweaked computers on one server level. Link events, block
 * changes and chunk loads or unloads queue link ids in pendingLinks, and tick drains the queue
 * through refreshBinding. refreshBinding requires an active, loaded, valid peripheral link joining
 * exactly one computer to a resolvable peripheral. If those checks pass, it registers the
 * peripheral through PeripheralBridge under a generated name and queues a "peripheral" event;
 * otherwise it removes any existing binding and queues "peripheral_detach". The bindings map is
 * the record of what is attached, and isOperational reads it. Only pendingLinks is guarded by a
 * lock.
 */
package com.ralrator.virtualcable.compat.cctweaked;

import com.ralrator.virtualcable.cable.CableEndpoint;
import com.ralrator.virtualcable.cable.CableLink;
import com.ralrator.virtualcable.cable.CableManager;
import com.ralrator.virtualcable.cable.CableSavedData;
import com.ralrator.virtualcable.cable.CableType;
import com.ralrator.virtualcable.compat.PeripheralIntegration;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.impl.Peripherals;
import dan200.computercraft.shared.computer.blocks.ComputerBlockEntity;
import dan200.computercraft.shared.computer.core.ServerComputer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

final class CCTweakedPeripheralIntegration implements PeripheralIntegration {
    private final ServerLevel level;
    private final Runnable changeListener;
    /**
     * Link ids waiting for refreshBinding, read and written only while holding this set's own
     * lock; queuing an id twice before a tick refreshes it once.
     */
    private final LongSet pendingLinks = new LongOpenHashSet();
    /**
     * Chunk positions in packed long form that have been reported unloaded; isLoaded treats these
     * as unloaded whatever CableManager reports.
     */
    private final LongSet unloadedChunks = new LongOpenHashSet();
    /**
     * Link id to current binding; having an entry is exactly what isOperational reports.
     */
    private final Long2ObjectOpenHashMap<Binding> bindings = new Long2ObjectOpenHashMap<>();

    CCTweakedPeripheralIntegration(ServerLevel level, Runnable changeListener) {
        this.level = level;
        this.changeListener = changeListener;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isValidPair(CableEndpoint first, CableEndpoint second) {
        if (!CableManager.isEndpointValid(level, first) || !CableManager.isEndpointValid(level, second)) {
            return false;
        }

        boolean firstComputer = isComputer(first);
        boolean secondComputer = isComputer(second);
        // Exactly one side must be a computer: two computers or two non-computers are rejected.
        if (firstComputer == secondComputer) {
            return false;
        }

        CableEndpoint peripheralEndpoint = firstComputer ? second : first;
        // The no-op callback fits this one-off check, which creates no binding that would need
        // refreshing.
        return resolvePeripheral(peripheralEndpoint, () -> {
        }) != null;
    }

    @Override
    public void onLinkAdded(CableLink link) {
        // Only peripheral links are queued, and binding waits for the next tick rather than
        // happening here.
        if (link.type() == CableType.PERIPHERAL) {
            synchronized (pendingLinks) {
                pendingLinks.add(link.id());
            }
        }
    }

    @Override
    public void onLinkRemoved(CableLink link) {
        if (link.type() != CableType.PERIPHERAL) {
            return;
        }
        synchronized (pendingLinks) {
            pendingLinks.remove(link.id());
        }
        // Removal detaches at once instead of waiting for tick, and it also drops any refresh
        // still queued for the id.
        removeBinding(link.id());
    }

    @Override
    public void onBlockChanged(BlockPos pos) {
        // Links are looked up by the chunk holding pos, and only those with an endpoint exactly at
        // pos are requeued.
        for (CableLink link : CableSavedData.get(level).linksInChunk(new ChunkPos(pos))) {
            if (link.type() == CableType.PERIPHERAL
                    && (link.endpointA().pos().equals(pos) || link.endpointB().pos().equals(pos))) {
                onLinkAdded(link);
            }
        }
    }

    @Override
    public void onChunkLoaded(ChunkPos chunkPos) {
        // The chunk is dropped from unloadedChunks before queuing, so the coming refresh can see
        // its endpoints as loaded.
        unloadedChunks.remove(chunkPos.m_45588_());
        queueChunk(chunkPos);
    }

    @Override
    public void onChunkUnloaded(ChunkPos chunkPos) {
        unloadedChunks.add(chunkPos.m_45588_());
        // Unloading also queues the chunk's links, so their refresh fails the isLoaded check and
        // tears the bindings down.
        queueChunk(chunkPos);
    }

    @Override
    public void tick() {
        long[] queued;
        synchronized (pendingLinks) {
            if (pendingLinks.isEmpty()) {
                return;
            }
            // The ids are copied and the set cleared under the lock, and refreshes then run
            // outside it; ids queued during a refresh, for example by an invalidation callback,
            // wait for the next tick.
            queued = pendingLinks.toLongArray();
            pendingLinks.clear();
        }
        for (long linkId : queued) {
            refreshBinding(linkId);
        }
    }

    @Override
    public boolean isOperational(long linkId) {
        return bindings.containsKey(linkId);
    }

    @Override
    public void close() {
        // The keys are copied first because removeBinding removes entries from the map while this
        // loop runs.
        long[] linkIds = bindings.keySet().toLongArray();
        for (long linkId : linkIds) {
            removeBinding(linkId);
        }
    }

    private void queueChunk(ChunkPos chunkPos) {
        for (CableLink link : CableSavedData.get(level).linksInChunk(chunkPos)) {
            // Every link in the chunk is passed, and onLinkAdded ignores the ones that are not
            // peripheral links.
            onLinkAdded(link);
        }
        changeListener.run();
    }

    private void refreshBinding(long linkId) {
        CableLink link = CableSavedData.get(level).get(linkId);
        if (link == null || link.type() != CableType.PERIPHERAL || !CableManager.isActive(link)
                || !isLoaded(link.endpointA()) || !isLoaded(link.endpointB())
                || !CableManager.isEndpointValid(level, link.endpointA())
                || !CableManager.isEndpointValid(level, link.endpointB())) {
            // Any failed precondition tears down an existing binding; if none exists,
            // removeBinding does nothing.
            removeBinding(linkId);
            return;
        }

        boolean firstComputer = isComputer(link.endpointA());
        boolean secondComputer = isComputer(link.endpointB());
        if (firstComputer == secondComputer) {
            removeBinding(linkId);
            return;
        }

        CableEndpoint computerEndpoint = firstComputer ? link.endpointA() : link.endpointB();
        CableEndpoint peripheralEndpoint = firstComputer ? link.endpointB() : link.endpointA();
        BlockEntity blockEntity = level.m_7702_(computerEndpoint.pos());
        if (!(blockEntity instanceof ComputerBlockEntity computerBlockEntity)) {
            removeBinding(linkId);
            return;
        }

        ServerComputer computer = computerBlockEntity.createServerComputer();
        // The callback requeues this link, so a change to the peripheral leads to a refresh on a
        // later tick.
        IPeripheral peripheral = resolvePeripheral(peripheralEndpoint, () -> onLinkAdded(link));
        if (peripheral == null) {
            removeBinding(linkId);
            return;
        }

        String name = peripheralName(peripheral, link.id());
        Binding previous = bindings.get(linkId);
        // If the computer id, name and peripheral all match the current binding, it is kept as is
        // and no detach or attach events are sent.
        if (previous != null && previous.computer.getID() == computer.getID()
                && previous.name.equals(name) && previous.peripheral.equals(peripheral)) {
            return;
        }

        // A changed binding is replaced by a detach of the old one followed by a fresh attach.
        removeBinding(linkId);
        PeripheralBridge.bind(computer.getID(), name, level, peripheral);
        bindings.put(linkId, new Binding(computer, name, peripheral));
        computer.queueEvent("peripheral", name);
        changeListener.run();
    }

    private void removeBinding(long linkId) {
        Binding binding = bindings.remove(linkId);
        if (binding == null) {
            return;
        }

        PeripheralBridge.unbind(binding.computer.getID(), binding.name);
        binding.computer.queueEvent("peripheral_detach", binding.name);
        changeListener.run();
    }

    private boolean isComputer(CableEndpoint endpoint) {
        return level.m_7702_(endpoint.pos()) instanceof ComputerBlockEntity;
    }

    private IPeripheral resolvePeripheral(CableEndpoint endpoint, Runnable invalidationCallback) {
        return Peripherals.getPeripheral(level, endpoint.pos(), endpoint.face(), invalidationCallback);
    }

    private boolean isLoaded(CableEndpoint endpoint) {
        return !unloadedChunks.contains(new ChunkPos(endpoint.pos()).m_45588_()) && CableManager.isChunkLoaded(level, endpoint);
    }

    private static String peripheralName(IPeripheral peripheral, long linkId) {
        // A null type becomes "peripheral", characters outside letters, digits and _ : . - become
        // underscores, and the link id is appended. For example, type "my block" on link 42 gives
        // "my_block_42".
        String type = Objects.requireNonNullElse(peripheral.getType(), "peripheral");
        String safeType = type.replaceAll("[^A-Za-z0-9_:.\\-]", "_");
        return safeType + "_" + linkId;
    }

    /**
     * The computer, name and peripheral kept so that removeBinding can unbind and notify the same
     * computer under the same name.
     */
    private record Binding(ServerComputer computer, String name, IPeripheral peripheral) {
    }
}
