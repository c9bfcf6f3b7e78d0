// Stand-in for Forge 47's ForgeConfigSpec: int values by dotted path, kept in their range.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final Map<String, IntValue> values;

    private ForgeConfigSpec(Map<String, IntValue> values) {
        this.values = values;
    }

    public IntValue getValue(String path) {
        return values.get(path);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, IntValue> values = new LinkedHashMap<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * Forge keeps the comment for the config file, while this stub drops it.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            IntValue value = new IntValue(defaultValue, min, max);
            List<String> full = new ArrayList<>(path);
            full.add(name);
            values.put(String.join(".", full), value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class IntValue implements Supplier<Integer> {
        private final int min;
        private final int max;
        private int value;

        IntValue(int value, int min, int max) {
            this.value = value;
            this.min = min;
            this.max = max;
        }

        @Override
        public Integer get() {
            return value;
        }

        /**
         * Clamps to the range, so 150 in 0..100 stores 100, while Forge stores the value
         * unchecked.
         */
        public void set(Integer value) {
            this.value = Math.max(min, Math.min(max, value));
        }
    }
}
