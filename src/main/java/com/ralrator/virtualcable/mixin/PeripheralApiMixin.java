/*
 * Mixes into CC: Tweaked's PeripheralAPI so that a virtual hub side answers like a peripheral
 * side. Each hook runs at HEAD. When PeripheralApiHooks.isVirtualSide accepts the name for this
 * instance, the hook builds the reply from the hub peripheral and cancels the original method. Any
 * other name falls through to the normal code. A per-instance wrapper handle lives in a unique
 * field reached through the PeripheralApiExtension accessors. shutdown hands the instance to
 * PeripheralApiHooks first. @Pseudo lets the mixin be declared against a class that may not exist.
 */
package com.ralrator.virtualcable.mixin;

import com.ralrator.virtualcable.compat.cctweaked.PeripheralApiExtension;
import com.ralrator.virtualcable.compat.cctweaked.PeripheralApiHooks;
import com.ralrator.virtualcable.compat.cctweaked.PeripheralBridge;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dan200.computercraft.core.apis.PeripheralAPI", remap = false)
public abstract class PeripheralApiMixin implements PeripheralApiExtension {
    /**
     * Starts null and changes only through virtualCable$setHubWrapper. PeripheralApiHooks reads
     * and writes it through the extension interface.
     */
    @Unique
    private PeripheralApiHooks.WrapperHandle virtualCable$hubWrapper;

    @Override
    public PeripheralApiHooks.WrapperHandle virtualCable$getHubWrapper() {
        return virtualCable$hubWrapper;
    }

    @Override
    public void virtualCable$setHubWrapper(PeripheralApiHooks.WrapperHandle handle) {
        virtualCable$hubWrapper = handle;
    }

    @Inject(method = "isPresent", at = @At("HEAD"), cancellable = true, remap = false)
    private void virtualCable$isPresent(String name, CallbackInfoReturnable<Boolean> cir) {
        if (PeripheralApiHooks.isVirtualSide(this, name)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getType", at = @At("HEAD"), cancellable = true, remap = false)
    private void virtualCable$getType(String name, CallbackInfoReturnable<Object[]> cir) {
        if (!PeripheralApiHooks.isVirtualSide(this, name)) {
            return;
        }

        IPeripheral hub = PeripheralApiHooks.hub(this);
        ArrayList<Object> types = new ArrayList<>();
        // The hub's primary type comes first, followed by its additional types, all returned as
        // one Lua array.
        types.add(hub.getType());
        types.addAll(hub.getAdditionalTypes());
        cir.setReturnValue(types.toArray());
    }

    @Inject(method = "hasType", at = @At("HEAD"), cancellable = true, remap = false)
    private void virtualCable$hasType(String name, String type, CallbackInfoReturnable<Object[]> cir) {
        if (!PeripheralApiHooks.isVirtualSide(this, name)) {
            return;
        }

        IPeripheral hub = PeripheralApiHooks.hub(this);
        // A match on the primary type or on any additional type yields true. The boolean is
        // wrapped in a one-element array.
        cir.setReturnValue(new Object[]{hub.getType().equals(type) || hub.getAdditionalTypes().contains(type)});
    }

    @Inject(method = "getMethods", at = @At("HEAD"), cancellable = true, remap = false)
    private void virtualCable$getMethods(String name, CallbackInfoReturnable<Object[]> cir) {
        if (PeripheralApiHooks.isVirtualSide(this, name)) {
            // The method list is wrapped in an outer array so it reaches Lua as a single return
            // value.
            cir.setReturnValue(new Object[]{PeripheralApiHooks.methods(this)});
        }
    }

    @Inject(method = "call", at = @At("HEAD"), cancellable = true, remap = false)
    private void virtualCable$call(ILuaContext context, IArguments arguments, CallbackInfoReturnable<MethodResult> cir)
            throws LuaException {
        // The side name is argument 0. Any name other than the hub side returns early, and the
        // original call dispatch runs before isVirtualSide is ever consulted.
        if (!PeripheralBridge.HUB_SIDE.equals(arguments.getString(0))) {
            return;
        }
        if (!PeripheralApiHooks.isVirtualSide(this, PeripheralBridge.HUB_SIDE)) {
            return;
        }

        cir.setReturnValue(PeripheralApiHooks.call(this, context, arguments));
    }

    @Inject(method = "shutdown", at = @At("HEAD"), remap = false)
    private void virtualCable$shutdown(CallbackInfo ci) {
        // Not cancellable, so the original shutdown always runs after the hook.
        PeripheralApiHooks.shutdown(this);
    }
}
