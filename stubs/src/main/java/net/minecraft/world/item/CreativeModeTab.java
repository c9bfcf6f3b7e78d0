// Stand-in for Minecraft 1.20.1's CreativeModeTab: only its type is used, to type tab keys.
package net.minecraft.world.item;

public class CreativeModeTab {
}
