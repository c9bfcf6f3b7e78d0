// Stand-in for CC:Tweaked's ILuaContext: the context of a Lua call (no members needed here).
package dan200.computercraft.api.lua;

public interface ILuaContext {
}
