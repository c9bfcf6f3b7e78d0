/*
 * Acts as a single peripheral that exposes each peripheral bound to one computer id as a remote
 * peripheral, with Lua functions for listing, type queries and method calls by name. For every
 * bound name it keeps a RemoteAccess, which the remote peripheral sees as its computer.
 * RemoteAccess forwards to the real computer, records the mounts the remote peripheral makes, and
 * stops working once detached. RemoteAccess objects exist only while a computer is attached.
 * attach creates them, detach and close release them, and PeripheralBridge calls bindingChanged to
 * replace one when its binding changes.
 */
package com.ralrator.virtualcable.compat.cctweaked;

import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.api.filesystem.WritableMount;
import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.NotAttachedException;
import dan200.computercraft.api.peripheral.WorkMonitor;
import dan200.computercraft.core.computer.GuardedLuaContext;
import dan200.computercraft.core.methods.PeripheralMethod;
import dan200.computercraft.shared.computer.core.ServerContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

public final class VirtualCableHubPeripheral implements IPeripheral {
    private final int computerId;
    private final Map<String, RemoteAccess> remoteAccesses = new ConcurrentHashMap<>();
    private volatile IComputerAccess computer;

    /**
     * Registers with PeripheralBridge on construction, so binding changes reach this hub from then
     * on until close unregisters it.
     */
    public VirtualCableHubPeripheral(int computerId) {
        this.computerId = computerId;
        PeripheralBridge.registerHub(computerId, this);
    }

    @Override
    public String getType() {
        return PeripheralBridge.HUB_SIDE;
    }

    @Override
    public Set<String> getAdditionalTypes() {
        return Set.of("peripheral_hub");
    }

    @LuaFunction
    public final Collection<String> getNamesRemote() {
        return PeripheralBridge.names(computerId);
    }

    @LuaFunction
    public final boolean isPresentRemote(String name) {
        return PeripheralBridge.get(computerId, name) != null;
    }

    /**
     * Returns nil to Lua for an unknown name. Otherwise the primary type comes first, followed by
     * the additional types.
     */
    @LuaFunction
    public final Object @Nullable [] getTypeRemote(String name) {
        RemoteAccess remote = getRemote(name);
        if (remote == null) return null;
        ArrayList<Object> types = new ArrayList<>();
        types.add(remote.peripheral.getType());
        types.addAll(remote.peripheral.getAdditionalTypes());
        return types.toArray();
    }

    /**
     * Wraps the result in a one-element array so that an unknown name gives nil while a known one
     * gives true or false.
     */
    @LuaFunction
    public final Object @Nullable [] hasTypeRemote(String name, String type) {
        RemoteAccess remote = getRemote(name);
        if (remote == null) return null;
        return new Object[] {
            remote.peripheral.getType().equals(type) || remote.peripheral.getAdditionalTypes().contains(type)
        };
    }

    @LuaFunction
    public final Object @Nullable [] getMethodsRemote(String name) {
        RemoteAccess remote = getRemote(name);
        return remote == null ? null : new Object[] { remote.methodNames() };
    }

    /**
     * Here arguments are those given to callRemote itself: index 0 is the remote name, index 1 the
     * method, and the rest are passed to that method.
     */
    @LuaFunction
    public final MethodResult callRemote(ILuaContext context, IArguments arguments) throws LuaException {
        String name = arguments.getString(0);
        String method = arguments.getString(1);
        RemoteAccess remote = getRemote(name);
        if (remote == null) throw new LuaException("No peripheral: " + name);
        return remote.call(context, method, arguments.drop(2));
    }

    @Override
    public synchronized void attach(IComputerAccess computer) {
        if (this.computer != null && this.computer != computer) detach(this.computer);
        this.computer = computer;
        for (String name : PeripheralBridge.names(computerId)) getRemote(name);
    }

    @Override
    public synchronized void detach(IComputerAccess computer) {
        // Ignores a detach for a computer that is not the current one, which covers a second
        // detach after attach has already switched computers.
        if (this.computer != computer) return;
        this.computer = null;
        remoteAccesses.values().forEach(RemoteAccess::detach);
        remoteAccesses.clear();
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return other instanceof VirtualCableHubPeripheral hub && hub.computerId == computerId;
    }

    /**
     * Returns null and discards any cached access when no computer is attached or the name is
     * unbound. An existing access is reused only if it is still attached, belongs to the same
     * computer and its peripheral equals the bound one. Otherwise it is detached and replaced
     * inside the same compute call.
     */
    private RemoteAccess getRemote(String name) {
        IComputerAccess attachedComputer = computer;
        PeripheralBridge.Binding binding = PeripheralBridge.get(computerId, name);
        if (attachedComputer == null || binding == null) {
            RemoteAccess stale = remoteAccesses.remove(name);
            if (stale != null) stale.detach();
            return null;
        }
        return remoteAccesses.compute(name, (ignored, existing) -> {
            if (existing != null && existing.matches(binding.peripheral(), attachedComputer)) return existing;
            if (existing != null) existing.detach();
            return new RemoteAccess(computerId, name, binding, attachedComputer);
        });
    }

    /**
     * Always drops the old access first, so even a rebind to an equal peripheral produces a fresh
     * attach.
     */
    void bindingChanged(String name) {
        RemoteAccess stale = remoteAccesses.remove(name);
        if (stale != null) stale.detach();
        if (computer != null && PeripheralBridge.get(computerId, name) != null) getRemote(name);
    }

    void close() {
        IComputerAccess attachedComputer = computer;
        if (attachedComputer != null) detach(attachedComputer);
        PeripheralBridge.unregisterHub(computerId, this);
    }

    /**
     * Stands in as the computer for one remote peripheral. Every forwarding method throws
     * NotAttachedException after detach, and checkValid reports the same flag to the guarded Lua
     * context.
     */
    private static final class RemoteAccess implements IComputerAccess, GuardedLuaContext.Guard {
        private final int computerId;
        private final String name;
        private final IPeripheral peripheral;
        private final IComputerAccess computer;
        private final Map<String, PeripheralMethod> methods;
        /**
         * Holds the mount locations made through this access, so detach can remove them from the
         * real computer.
         */
        private final Set<String> mounts = new HashSet<>();
        private volatile boolean attached = true;
        private GuardedLuaContext guardedContext;

        private RemoteAccess(int computerId, String name, PeripheralBridge.Binding binding, IComputerAccess computer) {
            this.computerId = computerId;
            this.name = name;
            this.peripheral = binding.peripheral();
            this.computer = computer;
            // Method lookup uses the server context of the binding's level, and the attach below
            // happens inside the constructor, so creating a RemoteAccess has side effects.
            this.methods = ServerContext.get(binding.level().m_7654_())
                .peripheralMethods().getSelfMethods(peripheral);
            peripheral.attach(this);
        }

        private boolean matches(IPeripheral candidate, IComputerAccess candidateComputer) {
            return attached && computer == candidateComputer && peripheral.equals(candidate);
        }

        private Collection<String> methodNames() {
            return Collections.unmodifiableSet(methods.keySet());
        }

        private MethodResult call(ILuaContext context, String methodName, IArguments arguments) throws LuaException {
            checkAttached();
            PeripheralMethod method = methods.get(methodName);
            if (method == null) throw new LuaException("No such method " + methodName);
            // The guarded context is cached and rebuilt only when the caller's context changes.
            GuardedLuaContext guarded = guardedContext;
            if (guarded == null || !guarded.wraps(context)) {
                guarded = guardedContext = new GuardedLuaContext(context, this);
            }
            return method.apply(peripheral, guarded, this, arguments);
        }

        /**
         * attached is cleared only after peripheral.detach and the unmounts, so calls the
         * peripheral makes during its own detach still pass checkAttached. A second detach returns
         * at once.
         */
        private synchronized void detach() {
            if (!attached) return;
            peripheral.detach(this);
            for (String mount : Set.copyOf(mounts)) computer.unmount(mount);
            mounts.clear();
            attached = false;
        }

        public boolean checkValid() {
            return attached;
        }

        @Override
        public synchronized @Nullable String mount(String desiredLocation, Mount mount, String driveName) {
            checkAttached();
            String mounted = computer.mount(desiredLocation, mount, driveName);
            if (mounted != null) mounts.add(mounted);
            return mounted;
        }

        @Override
        public synchronized @Nullable String mountWritable(
            String desiredLocation,
            WritableMount mount,
            String driveName
        ) {
            checkAttached();
            String mounted = computer.mountWritable(desiredLocation, mount, driveName);
            if (mounted != null) mounts.add(mounted);
            return mounted;
        }

        @Override
        public synchronized void unmount(@Nullable String location) {
            checkAttached();
            computer.unmount(location);
            mounts.remove(location);
        }

        @Override
        public int getID() {
            checkAttached();
            return computer.getID();
        }

        @Override
        public void queueEvent(String event, @Nullable Object... arguments) {
            checkAttached();
            computer.queueEvent(event, arguments);
        }

        public String getAttachmentName() {
            checkAttached();
            return name;
        }

        @Override
        public Map<String, IPeripheral> getAvailablePeripherals() {
            checkAttached();
            Map<String, IPeripheral> result = new HashMap<>(computer.getAvailablePeripherals());
            result.putAll(PeripheralBridge.peripherals(computerId));
            return Collections.unmodifiableMap(result);
        }

        @Override
        public @Nullable IPeripheral getAvailablePeripheral(String requestedName) {
            checkAttached();
            PeripheralBridge.Binding binding = PeripheralBridge.get(computerId, requestedName);
            return binding == null ? computer.getAvailablePeripheral(requestedName) : binding.peripheral();
        }

        @Override
        public WorkMonitor getMainThreadMonitor() {
            checkAttached();
            return computer.getMainThreadMonitor();
        }

        private void checkAttached() {
            if (!attached) throw new NotAttachedException();
        }
    }
}
