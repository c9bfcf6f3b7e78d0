// Stand-in for Minecraft 1.20.1's ChunkSource: which chunks of a level are loaded.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Set<Long> unloaded = new HashSet<>();

    public boolean m_5563_(int x, int z) {
        return !unloaded.contains(ChunkPos.m_45589_(x, z));
    }

    public void setLoaded(ChunkPos pos, boolean loaded) {
        if (loaded)
            unloaded.remove(pos.m_45588_());
        else
            unloaded.add(pos.m_45588_());
    }
}
