// Stand-in for CC:Tweaked's Peripherals: the peripheral a block provides, here an inventory for chests.
package dan200.computercraft.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class Peripherals {
    private Peripherals() {
    }

    /** The peripheral of the block at pos seen from side, or null; invalidate runs when that block changes. */
    public static IPeripheral getPeripheral(Level level, BlockPos pos, Direction side, Runnable invalidate) {
        level.onBlockChange(pos, invalidate);
        return level.m_7702_(pos) instanceof ChestBlockEntity chest ? new InventoryPeripheral(chest) : null;
    }

    public static final class InventoryPeripheral implements IPeripheral {
        private final ChestBlockEntity chest;

        InventoryPeripheral(ChestBlockEntity chest) {
            this.chest = chest;
        }

        @Override
        public String getType() {
            return "inventory";
        }

        @LuaFunction
        public int size() {
            return chest.getItems().size();
        }

        /** Slot number (from 1) to {name, count}, for the non-empty slots. */
        @LuaFunction
        public Map<Integer, Map<String, Object>> list() {
            List<ItemStack> items = chest.getItems();
            Map<Integer, Map<String, Object>> result = new HashMap<>();
            for (int slot = 0; slot < items.size(); slot++) {
                ItemStack stack = items.get(slot);
                if (!stack.m_41619_())
                    result.put(slot + 1, Map.of("name", String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), "count", stack.getCount()));
            }
            return result;
        }

        @Override
        public boolean equals(IPeripheral other) {
            return other instanceof InventoryPeripheral inventory && inventory.chest == chest;
        }
    }
}
