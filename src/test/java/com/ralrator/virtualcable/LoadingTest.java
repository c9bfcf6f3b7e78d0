/*
 * Starts a game and checks two things: both cable items appear under the redstone blocks tab and
 * under none of the other tabs listed, and a config command reaches the registered peripheral
 * max_distance entry.
 */
package com.ralrator.virtualcable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void bothCablesAreInTheRedstoneTabOnlyAndTheServerConfigIsRegistered() throws Exception {
        Play game = Play.start();

        assertEquals("""
                minecraft:building_blocks: -
                minecraft:redstone_blocks: virtualcable:peripheral_cable, virtualcable:redstone_cable
                minecraft:tools_and_utilities: -
                """, game.run("tabs"));
        assertTrue(game.run("config peripheral 3").contains("virtualcable peripheral_cable.max_distance = 3"));
    }
}
