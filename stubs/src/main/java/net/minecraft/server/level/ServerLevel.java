// Stand-in for Minecraft 1.20.1's ServerLevel: a level of the server, with its saved data.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final Map<String, CompoundTag> savedTags = new HashMap<>();
    private DimensionDataStorage dataStorage = new DimensionDataStorage(savedTags);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension, false);
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Drops the cached data, so the next read loads it from what was saved. */
    public void reloadData() {
        dataStorage = new DimensionDataStorage(savedTags);
    }
}
