// Stand-in for Minecraft 1.20.1's NBT Tag: a value that knows its NBT type id.
package net.minecraft.nbt;

public interface Tag {
    byte getId();
}
