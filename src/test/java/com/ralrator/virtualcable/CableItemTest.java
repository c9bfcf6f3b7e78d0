/*
 * Drives the cable item through a scripted game that starts each test with a lit lever at 0 64 0,
 * a lamp at 4 64 0 and two redstone cables. Sneak-using block faces or the air selects, cancels,
 * links and unlinks. Each step is checked through the text the game prints: messages, tooltips,
 * hand and inventory contents. The last test covers the refusals for distance, dimension and a
 * block that has gone.
 */
package com.ralrator.virtualcable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CableItemTest {
    private Play game;

    @BeforeEach
    void placeLeverAndLamp() throws Exception {
        game = Play.start();
        game.run("block 0 64 0 minecraft:lever on", "block 4 64 0 minecraft:redstone_lamp", "give virtualcable:redstone_cable 2");
    }

    @Test
    void sneakUseSelectsAFaceThatTheSameFaceOrTheAirCancels() {
        // Without sneaking, the use passes and no selection is made. Play.run adds a newline after
        // each command's output, so the tooltip output is the end of the string.
        assertTrue(game.run("use 0 64 0 east", "tooltip").endsWith("PASS\nRedstone Cable\n"));

        assertTrue(game.run("sneak on", "use 0 64 0 east").contains("Endpoint selected"));
        assertTrue(game.run("tooltip").contains("Selected: 0 64 0 (east)"));
        // Using the face that is already selected clears the selection instead of linking the face
        // to itself.
        assertTrue(game.run("use 0 64 0 east").contains("Selection cancelled"));
        assertEquals("Redstone Cable\n", game.run("tooltip"));

        // The up face is selected while sneaking, then sneaking stops, so the next use in the air
        // is a plain one.
        game.run("use 0 64 0 up", "sneak off");
        // A plain use in the air passes and, as the tooltip check shows, leaves the selection in
        // place.
        assertEquals("used in the air: PASS", game.last("use air"));
        assertTrue(game.last("tooltip").contains("Selected: 0 64 0 (up)"));
        // Only a sneaking use in the air cancels it.
        assertTrue(game.run("sneak on", "use air").contains("Selection cancelled"));
        assertEquals("Redstone Cable\n", game.run("tooltip"));
    }

    @Test
    void theSecondFaceAddsALinkForOneCableAndTheSameFacesRemoveItForARefund() {
        assertTrue(game.run("sneak on", "use 0 64 0 east", "use 4 64 0 west").contains("Link added"));
        // Linking costs one cable, so the held stack of 2 drops to 1.
        assertEquals("main hand: 1 virtualcable:redstone_cable\noff hand: nothing\n", game.run("hand"));

        // The faces are used in the reverse order, and the existing link is still found and
        // removed.
        assertTrue(game.run("use 4 64 0 west", "use 0 64 0 east").contains("Link removed"));
        // The refunded cable is expected as its own stack in slot 1, not merged into the held one.
        assertEquals("slot 0: 1 virtualcable:redstone_cable\nslot 1: 1 virtualcable:redstone_cable\n", game.run("inventory"));
    }

    @Test
    void inCreativeLinkingTakesNoCableAndUnlinkingGivesNoneBack() {
        game.run("creative on", "sneak on", "use 0 64 0 east", "use 4 64 0 west");
        // In creative the count stays at 2 after linking, and unlinking adds nothing on top.
        assertEquals("slot 0: 2 virtualcable:redstone_cable\n", game.run("inventory"));

        assertTrue(game.run("use 0 64 0 east", "use 4 64 0 west").contains("Link removed"));
        assertEquals("slot 0: 2 virtualcable:redstone_cable\n", game.run("inventory"));
    }

    @Test
    void aFaceTooFarInAnotherDimensionOrNoLongerThereIsRefused() {
        game.run("block 17 64 0 minecraft:stone", "sneak on", "use 0 64 0 east");
        // This face is 17 blocks from the selected lever and is refused, while the 4-block link to
        // the lamp is accepted in the other tests.
        assertTrue(game.run("use 17 64 0 west").contains("Too far"));

        // The selection made in the overworld survives the dimension change, so the nether block
        // is refused as a different dimension.
        game.run("dimension minecraft:the_nether", "block 4 64 0 minecraft:stone");
        assertTrue(game.run("use 4 64 0 west").contains("Different dimension"));

        // Back in the overworld, the selected lever is replaced by air before the second face is
        // used.
        game.run("dimension minecraft:overworld", "block 0 64 0 minecraft:air");
        String refused = game.run("use 4 64 0 west");
        assertTrue(refused.contains("Invalid endpoint"));
        assertFalse(refused.contains("Link added"));
        // The selection is held as a tag on the stack, and both cables are still in the hand
        // because nothing was spent.
        assertTrue(game.last("hand").startsWith("main hand: 2 virtualcable:redstone_cable {VirtualCableSelection="), "no cable used, selection kept");
    }
}
