// Stand-in for Minecraft 1.20.1's CreativeModeTabs: the keys of a few creative tabs (REDSTONE_BLOCKS is f_257028_).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY = ResourceKey.m_135785_(null, ResourceLocation.parse("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = ResourceKey.m_135785_(REGISTRY, ResourceLocation.parse("building_blocks"));
    public static final ResourceKey<CreativeModeTab> f_257028_ = ResourceKey.m_135785_(REGISTRY, ResourceLocation.parse("redstone_blocks"));
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = ResourceKey.m_135785_(REGISTRY, ResourceLocation.parse("tools_and_utilities"));
    /**
     * Only three tabs here; Minecraft defines many more.
     */
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(BUILDING_BLOCKS, f_257028_, TOOLS_AND_UTILITIES);

    private CreativeModeTabs() {
    }
}
