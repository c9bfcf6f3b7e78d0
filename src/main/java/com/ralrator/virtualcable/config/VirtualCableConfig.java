/*
 * Builds a Forge config spec with a max_distance setting under each of the peripheral_cable and
 * redstone_cable sections. Each defaults to 16 blocks and is limited to the range 1 to 1024.
 * maxDistance reads the value for a given cable type.
 */
package com.ralrator.virtualcable.config;

import com.ralrator.virtualcable.cable.CableType;

import net.minecraftforge.common.ForgeConfigSpec;

public final class VirtualCableConfig {
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.IntValue PERIPHERAL_MAX_DISTANCE;
    private static final ForgeConfigSpec.IntValue REDSTONE_MAX_DISTANCE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push/pop pair puts the shared key name max_distance in its own section, so the two
        // entries are kept apart.
        builder.push("peripheral_cable");
        PERIPHERAL_MAX_DISTANCE = builder
                .comment("Maximum straight-line connection distance in blocks.")
                .defineInRange("max_distance", 16, 1, 1024);
        builder.pop();

        builder.push("redstone_cable");
        REDSTONE_MAX_DISTANCE = builder
                .comment("Maximum straight-line connection distance in blocks.")
                .defineInRange("max_distance", 16, 1, 1024);
        builder.pop();

        SPEC = builder.build();
    }

    private VirtualCableConfig() {
    }

    /**
     * PERIPHERAL reads the peripheral entry and every other type falls to the redstone entry. The
     * value is read through get() on each call rather than stored.
     */
    public static int maxDistance(CableType type) {
        return type == CableType.PERIPHERAL ? PERIPHERAL_MAX_DISTANCE.get() : REDSTONE_MAX_DISTANCE.get();
    }
}
