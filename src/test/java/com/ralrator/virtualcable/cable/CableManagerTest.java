/*
 * Calls CableManager.toggle directly on one game that the whole class shares. A stack that is
 * empty or holds the wrong cable type must give MISSING_CABLE, whether a link would be added or
 * removed. A refund that finds no room left is dropped in the world. The game is shared, so one
 * test's blocks and links are still there when the next test runs.
 */
package com.ralrator.virtualcable.cable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrator.virtualcable.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The paths that no player action reaches, on a game started in this class loader (no mixins are needed for them). */
class CableManagerTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game(false);
    }

    @Test
    void withoutTheMatchingCableNothingIsLinkedOrUnlinked() {
        game.apply("block 0 64 0 minecraft:stone");
        game.apply("block 4 64 0 minecraft:stone");
        ServerLevel level = (ServerLevel) game.player.m_9236_();
        CableEndpoint first = CableEndpoint.at(level, new BlockPos(0, 64, 0), Direction.EAST);
        CableEndpoint second = CableEndpoint.at(level, new BlockPos(4, 64, 0), Direction.WEST);

        // An empty stack gives MISSING_CABLE, and nothing is added.
        assertEquals(CableManager.ToggleResult.MISSING_CABLE, CableManager.toggle(game.player, CableType.REDSTONE, first, second, ItemStack.EMPTY));
        ItemStack peripheralCable = new ItemStack(ModItems.PERIPHERAL_CABLE.get());
        // A peripheral cable cannot pay for a redstone link.
        assertEquals(CableManager.ToggleResult.MISSING_CABLE, CableManager.toggle(game.player, CableType.REDSTONE, first, second, peripheralCable));

        // With a redstone cable the same pair is added, so the refusals above came from the stack
        // alone.
        assertEquals(CableManager.ToggleResult.ADDED, CableManager.toggle(game.player, CableType.REDSTONE, first, second, new ItemStack(ModItems.REDSTONE_CABLE.get())));
        // Reversing the endpoints of the existing link with the wrong cable is refused as well,
        // and the link stays; both ends are in chunk 0 0, which still holds one link.
        assertEquals(CableManager.ToggleResult.MISSING_CABLE, CableManager.toggle(game.player, CableType.REDSTONE, second, first, peripheralCable));
        assertEquals(1, CableSavedData.get(level).linksInChunk(new ChunkPos(0, 0)).size());
    }

    @Test
    void aRefundThatDoesNotFitInTheInventoryIsDropped() {
        // This test works in the nether, so the overworld link the other test may leave in the
        // shared game is not toggled here.
        for (String command : new String[] {"dimension minecraft:the_nether", "block 0 64 0 minecraft:stone", "block 4 64 0 minecraft:stone",
                "give virtualcable:redstone_cable 2", "sneak on", "use 0 64 0 east", "use 4 64 0 west"})
            game.apply(command);
        // Slots 1 to 35 each get a full stack of peripheral cable, leaving slot 0 as it is, so the
        // refund cannot go into a free slot.
        for (int slot = 1; slot < 36; slot++)
            game.player.m_150109_().items.set(slot, new ItemStack(ModItems.PERIPHERAL_CABLE.get(), 64));

        // Unlinking needs both faces again, starting with the first.
        game.apply("use 0 64 0 east");
        String removed = game.apply("use 4 64 0 west");

        assertTrue(removed.contains("Link removed"), removed);
        // The refund is reported dropped at 0 64 0.
        assertTrue(removed.contains("dropped 1 virtualcable:redstone_cable at 0 64 0"), removed);
    }
}
