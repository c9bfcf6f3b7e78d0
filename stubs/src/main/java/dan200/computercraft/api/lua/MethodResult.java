// Stand-in for CC:Tweaked's MethodResult: the values a Lua-callable method returns.
package dan200.computercraft.api.lua;

public final class MethodResult {
    private final Object[] result;

    private MethodResult(Object[] result) {
        this.result = result;
    }

    public static MethodResult of(Object... values) {
        return new MethodResult(values == null ? new Object[0] : values);
    }

    public Object[] getResult() {
        return result;
    }
}
