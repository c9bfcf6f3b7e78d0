/*
 * A mixin config plugin that decides whether the CC: Tweaked mixins apply. It checks once, through
 * the class loader, for the PeripheralAPI class file. Targets outside dan200.computercraft. always
 * apply, and targets inside it apply only if that file was found. The other hooks do nothing.
 * getRefMapperConfig and getMixins return null.
 */
package com.ralrator.virtualcable.mixin;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class VirtualCableMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String CC_TARGET_PREFIX = "dan200.computercraft.";
    /**
     * Evaluated once in the static initializer. Using a resource lookup finds the class file
     * without loading the class itself.
     */
    private static final boolean CC_TWEAKED_PRESENT = VirtualCableMixinPlugin.class.getClassLoader()
            .getResource("dan200/computercraft/core/apis/PeripheralAPI.class") != null;

    @Override
    public void onLoad(String mixinPackage) {
        LOGGER.debug("CC:Tweaked compatibility mixins enabled: {}", CC_TWEAKED_PRESENT);
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // For example, a target such as BlockBehaviour$BlockStateBase passes every time, while
        // dan200.computercraft.core.apis.RedstoneAPI passes only when CC_TWEAKED_PRESENT is true.
        return !targetClassName.startsWith(CC_TARGET_PREFIX) || CC_TWEAKED_PRESENT;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
