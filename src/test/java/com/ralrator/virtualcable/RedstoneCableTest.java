/*
 * Checks the redstone signal a redstone cable carries between two blocks four apart. The lamp
 * lights on the tick after linking, follows the lever and also works from the second face to the
 * first. The signal stops when the link is removed, an end is replaced, an end's chunk unloads or
 * the max distance drops below the link's length. It comes back one tick after a reload.
 */
package com.ralrator.virtualcable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RedstoneCableTest {
    private static final String LIT = "4 64 0: minecraft:redstone_lamp lit";
    private static final String UNLIT = "4 64 0: minecraft:redstone_lamp unlit";

    /** Blocks at x and x + 4, linked from the first one's east face to the second one's west face. */
    private static Play linked(int x, String first, String second) throws Exception {
        Play game = Play.start();
        // Sneaking, the first block's east face is selected and linked to the second block's west
        // face, using one of the two cables; no tick runs here.
        game.run("block " + x + " 64 0 " + first, "block " + (x + 4) + " 64 0 " + second,
                "give virtualcable:redstone_cable 2", "sneak on", "use " + x + " 64 0 east", "use " + (x + 4) + " 64 0 west");
        return game;
    }

    private static Play leverToLamp() throws Exception {
        return linked(0, "minecraft:lever on", "minecraft:redstone_lamp");
    }

    @Test
    void theLeverLightsTheLinkedLampFromTheNextTickWhileItIsOn() throws Exception {
        Play game = leverToLamp();
        // Straight after linking, before any tick, the lamp is still unlit.
        assertEquals(UNLIT, game.last("look 4 64 0"));

        assertEquals(LIT, game.last("tick", "look 4 64 0"));
        // The lamp receives the lever's full signal of 15.
        assertEquals("signal 15", game.last("signal 4 64 0"));
        assertEquals(UNLIT, game.last("block 0 64 0 minecraft:lever off", "tick 2", "look 4 64 0"));
        assertEquals(LIT, game.last("block 0 64 0 minecraft:lever on", "tick 2", "look 4 64 0"));
    }

    @Test
    void theSignalAlsoGoesFromTheSecondFaceToTheFirst() throws Exception {
        // Here the lamp is the first end and a redstone block the second, so the signal has to run
        // from the second face to the first.
        Play game = linked(0, "minecraft:redstone_lamp", "minecraft:redstone_block");

        assertEquals("0 64 0: minecraft:redstone_lamp lit", game.last("tick", "look 0 64 0"));
    }

    @Test
    void theSignalGoesWhenTheLinkIsRemovedOrAnEndIsReplaced() throws Exception {
        Play game = leverToLamp();
        // The same two faces are used again to unlink, then a tick runs, leaving the lamp with no
        // signal.
        game.run("tick", "use 0 64 0 east", "use 4 64 0 west", "tick");
        assertEquals(UNLIT, game.last("look 4 64 0"));
        assertEquals("signal 0", game.last("signal 4 64 0"));

        game = leverToLamp();
        // The lever is replaced by a redstone block, which is still a power source, yet the lamp
        // gets signal 0.
        game.run("tick", "block 0 64 0 minecraft:redstone_block", "tick");
        assertEquals(UNLIT, game.last("look 4 64 0"));
        assertEquals("signal 0", game.last("signal 4 64 0"));
    }

    @Test
    void anUnloadedEndCarriesNothingUntilItsChunkLoadsAgain() throws Exception {
        // The ends sit at x 33 and x 37, both in chunk x 2 (blocks 32 to 47), so unloading chunk 2
        // 0 unloads both.
        Play game = linked(33, "minecraft:lever on", "minecraft:redstone_lamp");
        assertEquals("signal 15", game.last("tick", "signal 37 64 0"));

        assertEquals("signal 0", game.last("unload 2 0", "tick", "signal 37 64 0"));
        assertEquals("signal 15", game.last("load 2 0", "tick", "signal 37 64 0"));
    }

    @Test
    void aLowerMaxDistanceMakesTheLinkInactiveWithoutRemovingIt() throws Exception {
        Play game = leverToLamp();
        game.run("tick");

        // With max distance 2 the 4-block link carries nothing, and restoring 16 lights the lamp
        // again without relinking, so the link was kept.
        assertEquals(UNLIT, game.last("config redstone 2", "tick", "look 4 64 0"));
        assertEquals(LIT, game.last("config redstone 16", "tick", "look 4 64 0"));
    }

    @Test
    void linksAreSavedAndCarryAgainAfterAReload() throws Exception {
        Play game = leverToLamp();
        game.run("tick");

        // Straight after a reload the signal is 0; one tick brings it back without relinking.
        assertEquals("signal 0", game.last("reload", "signal 4 64 0"));
        assertEquals("signal 15", game.last("tick", "signal 4 64 0"));
    }
}
