/*
 * Contract for a peripheral-linking backend: endpoint pair validation, notifications about link,
 * block and chunk load changes, a periodic tick, and a per-link operational query. It extends
 * AutoCloseable but redeclares close without a checked exception.
 */
package com.ralrator.virtualcable.compat;

import com.ralrator.virtualcable.cable.CableEndpoint;
import com.ralrator.virtualcable.cable.CableLink;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public interface PeripheralIntegration extends AutoCloseable {
    boolean isAvailable();

    boolean isValidPair(CableEndpoint first, CableEndpoint second);

    void onLinkAdded(CableLink link);

    void onLinkRemoved(CableLink link);

    void onBlockChanged(BlockPos pos);

    void onChunkLoaded(ChunkPos pos);

    void onChunkUnloaded(ChunkPos pos);

    void tick();

    boolean isOperational(long linkId);

    @Override
    void close();
}
