// Stand-in for Minecraft 1.20.1's Registries: the key of the level (dimension) registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Registries {
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135785_(null, ResourceLocation.parse("dimension"));

    private Registries() {
    }
}
