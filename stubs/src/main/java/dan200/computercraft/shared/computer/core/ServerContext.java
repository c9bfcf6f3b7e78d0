// Stand-in for CC:Tweaked's ServerContext: per-server state, here just the peripheral method lookup.
package dan200.computercraft.shared.computer.core;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import dan200.computercraft.core.methods.MethodSupplier;
import net.minecraft.server.MinecraftServer;

public final class ServerContext {
    private static final Map<MinecraftServer, ServerContext> CONTEXTS = Collections.synchronizedMap(new WeakHashMap<>());
    private final MethodSupplier peripheralMethods = new MethodSupplier();

    private ServerContext() {
    }

    /**
     * Made on first use; CC:Tweaked's throws unless set up at server start.
     */
    public static ServerContext get(MinecraftServer server) {
        return CONTEXTS.computeIfAbsent(server, ignored -> new ServerContext());
    }

    public MethodSupplier peripheralMethods() {
        return peripheralMethods;
    }
}
