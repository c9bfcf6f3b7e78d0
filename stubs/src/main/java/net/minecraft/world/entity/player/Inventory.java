// Stand-in for Minecraft 1.20.1's Inventory: 36 slots (the main hand is slot 0) and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public ItemStack offhand = ItemStack.EMPTY;

    /** Puts the stack into matching stacks, then empty slots; false when some of it did not fit. */
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < items.size() && !stack.m_41619_(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.m_41619_() && existing.isSameItemSameTags(stack)) {
                int moved = Math.min(stack.getCount(), ItemStack.MAX_STACK_SIZE - existing.getCount());
                existing.setCount(existing.getCount() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < items.size() && !stack.m_41619_(); slot++) {
            if (items.get(slot).m_41619_()) {
                items.set(slot, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.m_41619_();
    }
}
