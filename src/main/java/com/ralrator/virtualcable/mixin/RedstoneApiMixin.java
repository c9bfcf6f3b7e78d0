/*
 * Appends PeripheralBridge.HUB_SIDE to the list returned by CC: Tweaked's RedstoneAPI getSides, so
 * Lua sees the hub as one more redstone side.
 */
package com.ralrator.virtualcable.mixin;

import com.ralrator.virtualcable.compat.cctweaked.PeripheralBridge;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dan200.computercraft.core.apis.RedstoneAPI", remap = false)
public abstract class RedstoneApiMixin {
    @Inject(method = "getSides", at = @At("RETURN"), cancellable = true, remap = false)
    private void virtualCable$addHubSide(CallbackInfoReturnable<List<String>> cir) {
        List<String> sides = cir.getReturnValue();
        // The contains check keeps the side from appearing twice if the list already holds it.
        if (sides.contains(PeripheralBridge.HUB_SIDE)) {
            return;
        }

        // A new list is built and returned, so the returned list itself is never modified, whether
        // or not it accepts additions.
        ArrayList<String> extended = new ArrayList<>(sides);
        extended.add(PeripheralBridge.HUB_SIDE);
        cir.setReturnValue(extended);
    }
}
