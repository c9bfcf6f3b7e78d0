// Stand-in for Minecraft 1.20.1's BlockBehaviour and its BlockStateBase, whose getSignal the mod's mixin targets.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        private final Block block;

        /**
         * Minecraft's also takes the property values and a codec.
         */
        protected BlockStateBase(Block block) {
            this.block = block;
        }

        public Block m_60734_() {
            return block;
        }

        public boolean m_60795_() {
            return block.isAir();
        }

        public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) {
            return block.getSignal((BlockState) this, level, pos, direction);
        }
    }
}
