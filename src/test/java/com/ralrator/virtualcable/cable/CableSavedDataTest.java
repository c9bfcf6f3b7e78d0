/*
 * Adds two links to a nether level's cable data and removes one. The data is then saved and
 * reloaded, and the test checks that only the remaining link comes back, that it is found through
 * the chunk of one of its ends, and that a new link's id continues past the removed one.
 */
package com.ralrator.virtualcable.cable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class CableSavedDataTest {
    private static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse("minecraft:the_nether"));

    private static CableEndpoint endpoint(int x, Direction face, String block) {
        // Every endpoint is at z -20, which lies in chunk z -2.
        return new CableEndpoint(NETHER, new BlockPos(x, 64, -20), face, ResourceLocation.parse(block));
    }

    @Test
    void savedLinksLoadBackAndRemovedIdsAreNotReused() {
        ServerLevel level = new ServerLevel(new MinecraftServer(), NETHER);
        CableSavedData data = CableSavedData.get(level);
        CableLink kept = data.add(CableType.PERIPHERAL, endpoint(-3, Direction.UP, "computercraft:computer_normal"), endpoint(40, Direction.WEST, "minecraft:chest"));
        // The redstone link is removed by its id straight after it is added.
        data.remove(data.add(CableType.REDSTONE, endpoint(1, Direction.EAST, "minecraft:lever"), endpoint(5, Direction.DOWN, "minecraft:stone")).id());

        level.m_8895_().save();
        // Saving and then reloading makes CableSavedData.get return a new instance read back from
        // the save, which assertNotSame checks.
        level.reloadData();
        CableSavedData loaded = CableSavedData.get(level);

        assertNotSame(data, loaded);
        assertEquals(List.of(kept), List.copyOf(loaded.links()));
        // Chunk 2 -2 covers x 32 to 47 and z -32 to -17, so it holds the chest end at x 40 but not
        // the computer end at x -3, which is in chunk x -1.
        assertEquals(List.of(kept), loaded.linksInChunk(new net.minecraft.world.level.ChunkPos(2, -2)));
        // Two links were added before this one, and the test expects id 3, so the removed link's
        // id is not handed out again.
        assertEquals(3, loaded.add(CableType.REDSTONE, endpoint(0, Direction.NORTH, "minecraft:stone"), endpoint(2, Direction.SOUTH, "minecraft:stone")).id());
    }
}
