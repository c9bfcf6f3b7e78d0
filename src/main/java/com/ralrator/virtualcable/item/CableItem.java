/*
 * An item tied to one cable type that links two endpoints in two clicks. It keeps the first
 * endpoint in the stack's NBT under VirtualCableSelection. The first click on a block saves a
 * CableEndpoint built from the clicked position and face. Clicking that same location again
 * cancels the selection. Clicking anywhere else passes both endpoints to CableManager.toggle,
 * whose result picks the message and decides whether the selection is cleared. Using the item in
 * the air while m_6144_ holds and a selection exists also cancels it. The tooltip shows the stored
 * coordinates and face.
 */
package com.ralrator.virtualcable.item;

import com.ralrator.virtualcable.cable.CableEndpoint;
import com.ralrator.virtualcable.cable.CableManager;
import com.ralrator.virtualcable.cable.CableType;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class CableItem extends Item {
    private static final String SELECTION_TAG = "VirtualCableSelection";

    /**
     * Fixed for each item instance and passed to CableManager.toggle as the kind of cable to link.
     */
    private final CableType type;

    public CableItem(CableType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public CableType type() {
        return this.type;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Returns PASS when there is no player or m_6144_ is false, so this item adds nothing to
        // such a click.
        if (player == null || !player.m_6144_()) {
            return InteractionResult.PASS;
        }

        Level level = context.m_43725_();
        // While level.f_46443_ holds, it returns SUCCESS without touching NBT. Selection changes
        // happen only further down, for a ServerPlayer.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.m_43722_();
        CableEndpoint clicked = CableEndpoint.at(level, context.m_8083_(), context.m_43719_());
        Optional<CableEndpoint> selected = getSelection(stack);
        // Empty also covers stored data that failed to load, because getSelection swallows load
        // errors. In that case the click just starts a new selection.
        if (selected.isEmpty()) {
            setSelection(stack, clicked);
            player.m_5661_(Component.m_237115_("message.virtualcable.endpoint_selected"), true);
            return InteractionResult.CONSUME;
        }

        // Clicking the location that is already selected acts as a cancel, rather than linking an
        // endpoint to itself.
        if (selected.get().sameLocation(clicked)) {
            clearSelection(stack);
            player.m_5661_(Component.m_237115_("message.virtualcable.selection_cancelled"), true);
            return InteractionResult.CONSUME;
        }

        CableManager.ToggleResult result = CableManager.toggle(serverPlayer, this.type, selected.get(), clicked,
                stack);
        // When the result does not clear the selection, the first endpoint stays stored, so the
        // player can try the second click again.
        if (result.clearsSelection()) {
            clearSelection(stack);
        }
        player.m_5661_(Component.m_237115_(result.translationKey()), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The cancel applies only when a selection exists. Otherwise the stack is returned through
        // m_19098_ unchanged.
        if (player.m_6144_() && !getSelection(stack).isEmpty()) {
            if (!level.f_46443_) {
                clearSelection(stack);
                player.m_5661_(Component.m_237115_("message.virtualcable.selection_cancelled"), true);
            }
            // Both branches of f_46443_ return a holder for the same stack. The NBT change and
            // message happen only where f_46443_ is false.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        getSelection(stack).ifPresent(endpoint -> tooltip.add(Component.m_237110_(
                "tooltip.virtualcable.selection",
                endpoint.pos().m_123341_(),
                endpoint.pos().m_123342_(),
                endpoint.pos().m_123343_(),
                endpoint.face().m_122433_()).m_130940_(ChatFormatting.GRAY)));
    }

    /**
     * Returns empty when there is no tag, no compound under the key, or CableEndpoint.load throws
     * a RuntimeException. Bad stored data therefore reads as "no selection" instead of failing the
     * click or the tooltip.
     */
    public static Optional<CableEndpoint> getSelection(ItemStack stack) {
        CompoundTag root = stack.m_41783_();
        // 10 is the NBT compound tag type id
        if (root == null || !root.m_128425_(SELECTION_TAG, 10)) {
            return Optional.empty();
        }
        try {
            return Optional.of(CableEndpoint.load(root.m_128469_(SELECTION_TAG)));
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    private static void setSelection(ItemStack stack, CableEndpoint endpoint) {
        stack.m_41784_().m_128365_(SELECTION_TAG, endpoint.save());
    }

    private static void clearSelection(ItemStack stack) {
        CompoundTag root = stack.m_41783_();
        if (root == null) {
            return;
        }
        root.m_128473_(SELECTION_TAG);
        // m_41751_ is called with null only when m_128456_ reports the root as empty. Any other
        // data on the stack is left in place.
        if (root.m_128456_()) {
            stack.m_41751_(null);
        }
    }
}
