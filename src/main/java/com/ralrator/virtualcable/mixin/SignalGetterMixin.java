/*
 * Raises the redstone signal a block state reports on a server level to the virtual cable input
 * when that input is stronger. Ordinary signal reads then include cable-carried redstone.
 * Non-server getters, and levels with no runtime, keep the original value.
 */
package com.ralrator.virtualcable.mixin;

import com.ralrator.virtualcable.server.CableServerRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class SignalGetterMixin {
    @Inject(method = "getSignal", at = @At("RETURN"), cancellable = true)
    private void virtualCable$addVirtualInput(BlockGetter blockGetter, BlockPos signalPos, Direction direction,
            CallbackInfoReturnable<Integer> cir) {
        if (!(blockGetter instanceof ServerLevel level)) {
            return;
        }

        // getIfPresent may return null, and in that case the original value stands.
        CableServerRuntime runtime = CableServerRuntime.getIfPresent(level);
        if (runtime == null) {
            return;
        }

        // The lookup key is a position derived from signalPos and direction through m_121945_ and
        // m_122424_, paired with the unchanged direction.
        BlockPos targetPos = signalPos.m_121945_(direction.m_122424_());
        int virtualSignal = runtime.redstone().getVirtualInput(targetPos, direction);
        // The stronger signal wins, so a virtual input never weakens a real one. For example, a
        // real 5 with a virtual 12 gives 12, while a real 15 with a virtual 3 keeps 15.
        if (virtualSignal > cir.getReturnValue()) {
            cir.setReturnValue(virtualSignal);
        }
    }
}
