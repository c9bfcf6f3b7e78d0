/*
 * Links a computer's east face to a chest three blocks east with a peripheral cable. The
 * computer's Lua peripheral and redstone calls are then run by command, and their text output is
 * compared. The tests cover the hub that appears on the virtual_cable side, its remote methods
 * reaching the chest, attach and detach events, a second chest joining and leaving, refused pairs,
 * and the hub coming back after a shutdown and startup.
 */
package com.ralrator.virtualcable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PeripheralCableTest {
    private Play game;

    /** A computer at 0 64 0 linked from its east face to a chest at 3 64 0. */
    @BeforeEach
    void linkComputerToChest() throws Exception {
        game = Play.start();
        game.run("block 0 64 0 computercraft:computer_normal", "block 3 64 0 minecraft:chest", "give virtualcable:peripheral_cable 3",
                "sneak on", "use 0 64 0 east", "use 3 64 0 west", "tick");
    }

    /**
     * Play.last keeps only the output of the final command, which is the computer's reply.
     */
    private String computer(String command) {
        return game.last("computer 0 64 0 " + command);
    }

    @Test
    void theLinkedChestIsReachedThroughTheVirtualCableSideUntilUnlinked() {
        // The link made in setup shows up as one peripheral event for the chest, named
        // inventory_1; the later check sees only the detach, so this event is not listed again.
        assertEquals("peripheral inventory_1", computer("events"));
        assertEquals("true", computer("isPresent virtual_cable"));
        // The hub's own type is virtual_cable, and peripheral_hub comes after it as an additional
        // type.
        assertEquals("virtual_cable peripheral_hub", computer("getType virtual_cable"));
        assertEquals("true", computer("hasType virtual_cable peripheral_hub"));
        assertEquals("{callRemote, getMethodsRemote, getNamesRemote, getTypeRemote, hasTypeRemote, isPresentRemote}", computer("getMethods virtual_cable"));
        assertEquals("{inventory_1}", computer("call virtual_cable getNamesRemote"));
        // Remote calls take the remote peripheral's name first, then the method and its arguments.
        assertEquals("{list, size}", computer("call virtual_cable getMethodsRemote inventory_1"));
        // A single chest has 27 slots.
        assertEquals("27", computer("call virtual_cable callRemote inventory_1 size"));
        // A name with no bound peripheral gives this error text instead of a result.
        assertEquals("error: No peripheral: inventory_9", computer("call virtual_cable callRemote inventory_9 size"));
        assertTrue(game.last("render").endsWith("rgb 45,205,255"), "a live peripheral link is drawn cyan");

        // Using the same two faces again removes the link, and after the tick the chest is
        // detached and the side reads empty.
        game.run("use 0 64 0 east", "use 3 64 0 west", "tick");
        assertEquals("peripheral_detach inventory_1", computer("events"));
        assertEquals("false", computer("isPresent virtual_cable"));
    }

    @Test
    void aSecondChestBindsBesideTheFirstAndGoesWhenItIsBroken() {
        // A second link, from the south face to a chest three blocks south, binds the new chest as
        // inventory_2 beside inventory_1.
        game.run("block 0 64 3 minecraft:chest", "use 0 64 0 south", "use 0 64 3 north", "tick");
        assertEquals("peripheral inventory_1\nperipheral inventory_2", computer("events"));
        assertEquals("{inventory_1, inventory_2}", computer("call virtual_cable getNamesRemote"));

        // The second chest is broken, not unlinked, so only inventory_2 goes while its link stays
        // and is drawn in magenta.
        game.run("block 0 64 3 minecraft:air", "tick");
        assertEquals("peripheral_detach inventory_2", computer("events"));
        assertEquals("{inventory_1}", computer("call virtual_cable getNamesRemote"));
        assertTrue(game.last("render").contains("rgb 255,40,210"), "a link with a broken end is drawn magenta");
    }

    @Test
    void twoComputersOrAComputerAndStoneAreRefused() {
        // A second computer at 6 64 0 has its up face selected, and stone is placed next to it.
        game.run("block 6 64 0 computercraft:computer_normal", "block 7 64 0 minecraft:stone", "use 6 64 0 up");

        // The first use tries to pair two computers, and the second pairs the still-selected
        // computer with stone; the message is on the second line of output, so the first is
        // skipped.
        assertEquals("[action bar] Invalid peripheral pair", game.last("use 0 64 0 up").lines().skip(1).findFirst().orElseThrow());
        assertEquals("[action bar] Invalid peripheral pair", game.last("use 7 64 0 west").lines().skip(1).findFirst().orElseThrow());
    }

    @Test
    void shuttingDownReleasesTheHubAndStartingUpBringsItBack() {
        // Going off and on again must leave the hub present and the chest callable through it.
        assertEquals("computer is off", computer("shutdown"));
        assertEquals("computer is on", computer("startup"));

        assertEquals("true", computer("isPresent virtual_cable"));
        assertEquals("27", computer("call virtual_cable callRemote inventory_1 size"));
    }

    @Test
    void redstoneGetSidesListsTheVirtualCableSideLast() {
        // virtual_cable is expected after the six standard sides.
        assertEquals("{bottom, top, back, front, right, left, virtual_cable}", computer("getSides"));
    }
}
