/*
 * Counts the line segments of one rendered frame, grouped by their rgb colour, while a redstone
 * cable is held and a lever-to-lamp link exists. The frames cover a powered link, an unpowered one
 * with a selected face, a link over the configured distance with an unloaded end, and holding a
 * peripheral cable. Logging out must clear what is drawn until a tick syncs the links again.
 */
package com.ralrator.virtualcable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CableRendererTest {
    private static final String RED = "255,35,35";
    private static final String GRAY = "128,128,128";
    private static final String ORANGE = "255,170,35";
    private static final String DASHED_GRAY = "115,115,115";
    private static final String YELLOW = "255,240,40";

    private Play game;

    @BeforeEach
    void linkLeverToLamp() throws Exception {
        game = Play.start();
        game.run("block 0 64 0 minecraft:lever on", "block 4 64 0 minecraft:redstone_lamp", "give virtualcable:redstone_cable 2",
                "sneak on", "use 0 64 0 east", "use 4 64 0 west", "tick");
    }

    /** How many segments of each colour one frame draws. */
    private Map<String, Integer> frame(String... commands) {
        game.run(commands);
        Map<String, Integer> colours = new TreeMap<>();
        // Only lines starting with "line " count, and the text after "rgb " is the key, so the map
        // holds one entry per distinct colour with its segment count.
        game.last("render").lines().filter(line -> line.startsWith("line "))
                .forEach(line -> colours.merge(line.substring(line.indexOf("rgb ") + 4), 1, Integer::sum));
        return colours;
    }

    @Test
    void aHeldCableDrawsEachLinkAndItsEndsInTheColourOfItsState() {
        assertEquals(Map.of(RED, 9), frame());
        // The lever is turned off, graying the link, and the up face is selected; yellow segments
        // appear from this frame on.
        assertEquals(Map.of(GRAY, 9, YELLOW, 4), frame("block 0 64 0 minecraft:lever off", "use 0 64 0 up", "tick"));
        // A max distance of 2 is below the link's 4 blocks, which turns the link orange.
        assertEquals(Map.of(ORANGE, 9, YELLOW, 4), frame("config redstone 2", "tick"));
        // With the distance restored but chunk 0 0, which holds both ends, unloaded, the link is
        // drawn as 11 dashed gray segments.
        assertEquals(Map.of(DASHED_GRAY, 11, YELLOW, 4), frame("config redstone 16", "unload 0 0", "tick"));
        // Once a peripheral cable is given, the frame draws nothing at all.
        assertEquals("nothing drawn", game.last("give virtualcable:peripheral_cable", "render"));
    }

    @Test
    void loggingOutDropsTheSyncedLinksOnBothSides() {
        assertEquals("nothing drawn", game.last("relog", "render"));
        // One tick after relogging, the link is drawn red again.
        assertEquals(Map.of(RED, 9), frame("tick"));
    }
}
