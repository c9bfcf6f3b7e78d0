// Stand-in for Minecraft 1.20.1's Player: abilities, inventory, dropped items and messages shown to the player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public final List<String> messages = new ArrayList<>();
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();

    public Player(Level level, BlockPos position) {
        super(level, position);
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        // The main hand is always slot 0 here; Minecraft uses the selected hotbar slot.
        return hand == InteractionHand.MAIN_HAND ? inventory.items.get(0) : inventory.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND)
            inventory.items.set(0, stack);
        else
            inventory.offhand = stack;
    }

    /**
     * Only records a message here; Minecraft spawns an item entity in the world and returns it.
     */
    public void m_36176_(ItemStack stack, boolean throwRandomly) {
        messages.add("dropped " + stack + " at " + blockPosition());
    }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
