// Stand-in for Minecraft 1.20.1's BlockState: a block with the two properties used here, on (lever) and lit (lamp).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState extends BlockBehaviour.BlockStateBase {
    private final boolean on;
    private final boolean lit;

    public BlockState(Block block, boolean on, boolean lit) {
        super(block);
        this.on = on;
        this.lit = lit;
    }

    public boolean on() {
        return on;
    }

    public boolean lit() {
        return lit;
    }

    public BlockState withLit(boolean value) {
        return new BlockState(m_60734_(), on, value);
    }
}
