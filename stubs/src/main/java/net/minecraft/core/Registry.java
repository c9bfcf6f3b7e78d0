// Stand-in for Minecraft 1.20.1's Registry: only its type is used, to type registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
