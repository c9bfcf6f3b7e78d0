/*
 * Factory that builds the CC: Tweaked-backed PeripheralIntegration for a server level. It passes
 * along the listener that the integration runs when its bindings or chunk state change. That class
 * is package-private, so this is how outside code obtains it.
 */
package com.ralrator.virtualcable.compat.cctweaked;

import com.ralrator.virtualcable.compat.PeripheralIntegration;

import net.minecraft.server.level.ServerLevel;

public final class CCTweakedCompat {
    private CCTweakedCompat() {
    }

    public static PeripheralIntegration create(ServerLevel level, Runnable changeListener) {
        return new CCTweakedPeripheralIntegration(level, changeListener);
    }
}
