package com.ralrator.virtualcable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A game without CC:Tweaked: its mixins are made once per JVM, so this class runs in its own. */
class WithoutComputerCraftTest {
    @Test
    void aPeripheralCableIsRefusedAndARedstoneCableStillCarriesItsSignal() throws Exception {
        Play game = Play.startWithoutComputerCraft();
        game.run("block 0 64 0 minecraft:stone", "block 3 64 0 minecraft:chest", "give virtualcable:peripheral_cable", "sneak on", "use 0 64 0 east");

        assertEquals("[action bar] CC:Tweaked missing", game.last("use 3 64 0 west").lines().skip(1).findFirst().orElseThrow());

        game.run("block 0 64 0 minecraft:lever on", "block 4 64 0 minecraft:redstone_lamp", "give virtualcable:redstone_cable",
                "use 0 64 0 east", "use 4 64 0 west");
        assertEquals("4 64 0: minecraft:redstone_lamp lit", game.last("tick", "look 4 64 0"));
    }
}
