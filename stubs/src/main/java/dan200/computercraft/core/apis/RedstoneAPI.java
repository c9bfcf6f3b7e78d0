// Stand-in for CC:Tweaked's RedstoneAPI: the Lua `redstone` API, here only its list of sides.
package dan200.computercraft.core.apis;

import java.util.List;

public class RedstoneAPI {
    static final List<String> SIDES = List.of("bottom", "top", "back", "front", "right", "left");

    public List<String> getSides() {
        return SIDES;
    }
}
