// Stand-in for CC:Tweaked's ObjectArguments: IArguments over a list of Java values.
package dan200.computercraft.api.lua;

import java.util.Arrays;
import java.util.List;

public final class ObjectArguments implements IArguments {
    private final List<Object> values;

    public ObjectArguments(Object... values) {
        this(Arrays.asList(values));
    }

    public ObjectArguments(List<Object> values) {
        this.values = values;
    }

    @Override
    public int count() {
        return values.size();
    }

    @Override
    public Object get(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    @Override
    public IArguments drop(int count) {
        return new ObjectArguments(values.subList(Math.min(count, values.size()), values.size()));
    }
}
