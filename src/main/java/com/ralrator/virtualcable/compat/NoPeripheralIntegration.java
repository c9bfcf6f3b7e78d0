/*
 * Fallback PeripheralIntegration where every query returns false and every event method does
 * nothing. It reports itself unavailable, rejects every endpoint pair, and has nothing to release
 * on close.
 */
package com.ralrator.virtualcable.compat;

import com.ralrator.virtualcable.cable.CableEndpoint;
import com.ralrator.virtualcable.cable.CableLink;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class NoPeripheralIntegration implements PeripheralIntegration {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isValidPair(CableEndpoint first, CableEndpoint second) {
        return false;
    }

    @Override
    public void onLinkAdded(CableLink link) {
    }

    @Override
    public void onLinkRemoved(CableLink link) {
    }

    @Override
    public void onBlockChanged(BlockPos pos) {
    }

    @Override
    public void onChunkLoaded(ChunkPos chunkPos) {
    }

    @Override
    public void onChunkUnloaded(ChunkPos chunkPos) {
    }

    @Override
    public void tick() {
    }

    /**
     * Nothing is ever bound, so every link id is reported as not operational.
     */
    @Override
    public boolean isOperational(long linkId) {
        return false;
    }

    @Override
    public void close() {
    }
}
