// Stand-in for CC:Tweaked's GuardedLuaContext: a Lua context that stays valid only while its guard says so.
package dan200.computercraft.core.computer;

import dan200.computercraft.api.lua.ILuaContext;

public class GuardedLuaContext implements ILuaContext {
    private final ILuaContext original;
    private final Guard guard;

    public GuardedLuaContext(ILuaContext original, Guard guard) {
        this.original = original;
        this.guard = guard;
    }

    public boolean wraps(ILuaContext context) {
        return original == context;
    }

    public interface Guard {
        boolean checkValid();
    }
}
