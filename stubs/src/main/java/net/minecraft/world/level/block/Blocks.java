// Stand-in for Minecraft 1.20.1's Blocks: air, stone, redstone block, lever, redstone lamp and chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block() {
        @Override
        public boolean isAir() {
            return true;
        }
    });
    public static final Block STONE = register("stone", new Block());
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block() {
        @Override
        public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    });
    public static final Block LEVER = register("lever", new Block() {
        @Override
        public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return state.on() ? 15 : 0;
        }
    });
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block() {
        @Override
        public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos) {
            boolean powered = level.getBestNeighborSignal(pos) > 0;
            // The lamp turns off at once here; Minecraft's redstone lamp waits four game ticks
            // before going dark.
            if (powered != state.lit())
                level.setBlock(pos, state.withLit(powered));
        }
    });
    public static final Block CHEST = register("chest", new Block(ChestBlockEntity::new));

    private Blocks() {
    }

    public static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(ResourceLocation.parse(id), block);
        return block;
    }
}
