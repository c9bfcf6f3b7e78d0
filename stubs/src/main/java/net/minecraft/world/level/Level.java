// Stand-in for Minecraft 1.20.1's Level: blocks and block entities by position, redstone signals and neighbour updates.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

public class Level implements BlockGetter {
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    private final ChunkSource chunkSource = new ChunkSource();
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, List<Runnable>> changeListeners = new HashMap<>();

    public Level(MinecraftServer server, ResourceKey<Level> dimension, boolean clientSide) {
        this.server = server;
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return states.getOrDefault(pos, new BlockState(Blocks.f_50016_, false, false));
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ChunkSource m_7726_() {
        return chunkSource;
    }

    /** The signal the block at pos sends toward pos.relative(direction.getOpposite()). */
    public int m_277185_(BlockPos pos, Direction direction) {
        // Only the block's own signal counts here; Minecraft's getSignal also adds strong power
        // passed through a solid block such as stone.
        return m_8055_(pos).m_60746_(this, pos, direction);
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values())
            best = Math.max(best, m_277185_(pos.m_121945_(direction), direction));
        return best;
    }

    public void m_46586_(BlockPos pos, Block neighbor, BlockPos neighborPos) {
        BlockState state = m_8055_(pos);
        state.m_60734_().neighborChanged(state, this, pos, neighbor, neighborPos);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values())
            m_46586_(pos.m_121945_(direction), block, pos);
    }

    /** Replaces the block; a new block drops the old block entity and runs the callbacks waiting on that position. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState previous = m_8055_(pos);
        if (state.m_60795_())
            states.remove(pos);
        else
            states.put(pos, state);
        if (previous.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            BlockEntity blockEntity = state.m_60734_().newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
            List<Runnable> listeners = changeListeners.remove(pos);
            if (listeners != null)
                listeners.forEach(Runnable::run);
        }
        // Only the changed block gets neighborChanged, naming itself as neighbour; Minecraft's
        // setBlock instead notifies the six neighbours and does not call this on the block itself.
        state.m_60734_().neighborChanged(state, this, pos, state.m_60734_(), pos);
    }

    public void onBlockChange(BlockPos pos, Runnable listener) {
        changeListeners.computeIfAbsent(pos, ignored -> new ArrayList<>()).add(listener);
    }
}
