// Stand-in for CC:Tweaked's IArguments: the arguments of a Lua call, read by index with Lua-style type checks.
package dan200.computercraft.api.lua;

public interface IArguments {
    int count();

    Object get(int index);

    IArguments drop(int count);

    default String getString(int index) throws LuaException {
        if (get(index) instanceof String value)
            return value;
        throw badArgument(index, "string");
    }

    default double getDouble(int index) throws LuaException {
        if (get(index) instanceof Number value)
            return value.doubleValue();
        throw badArgument(index, "number");
    }

    default long getLong(int index) throws LuaException {
        double value = getDouble(index);
        if (!Double.isFinite(value))
            throw badArgument(index, "number");
        return (long) value;
    }

    default boolean getBoolean(int index) throws LuaException {
        if (get(index) instanceof Boolean value)
            return value;
        throw badArgument(index, "boolean");
    }

    default LuaException badArgument(int index, String expected) {
        Object value = get(index);
        // Any other non-null value is called a table here, while CC:Tweaked calls only maps tables
        // and the rest userdata.
        String type = value == null ? "nil" : value instanceof String ? "string" : value instanceof Number ? "number"
                : value instanceof Boolean ? "boolean" : "table";
        return new LuaException("bad argument #" + (index + 1) + " (" + expected + " expected, got " + type + ")");
    }
}
