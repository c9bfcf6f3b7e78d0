/*
 * Lets a computer reach its virtual cable peripherals through one extra side of CC:Tweaked's
 * internal peripheral API, which is otherwise driven only by reflection. The public methods all
 * take the API object and go through ensureHub. ensureHub keeps a WrapperHandle in state stored on
 * that object through PeripheralApiExtension. It creates a hub and wrapper the first time the
 * computer has bindings and tears them down once it has none. Reflection finds CC:Tweaked's
 * private fields, constructor and methods once, when the class is initialised, and every later
 * call reuses them.
 */
package com.ralrator.virtualcable.compat.cctweaked;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

/**
 * A failure in the Reflection constructor surfaces as a failure to initialise this class, so no
 * hook can run against an unsupported PeripheralAPI.
 */
public final class PeripheralApiHooks {
    private static final Reflection REFLECTION = new Reflection();

    private PeripheralApiHooks() {}

    /**
     * Returns true only for the HUB_SIDE name, and only while the computer has at least one
     * binding, so the side disappears once its last peripheral is unbound.
     */
    public static boolean isVirtualSide(Object api, String name) {
        return PeripheralBridge.HUB_SIDE.equals(name)
            && PeripheralBridge.hasAny(computerId(api));
    }

    public static IPeripheral hub(Object api) {
        WrapperHandle handle = ensureHub(api);
        return handle == null ? null : handle.hub;
    }

    /**
     * Returns an empty list when there are no bindings, because ensureHub has just torn the hub
     * down.
     */
    public static Collection<String> methods(Object api) {
        WrapperHandle handle = ensureHub(api);
        return handle == null ? List.of() : REFLECTION.methods(handle.wrapper);
    }

    /**
     * The arguments are those of a Lua peripheral call, so index 0 is the side and is skipped. For
     * example, ("virtual_cable", "callRemote", "left", "list") gives the method "callRemote" and
     * passes on ("left", "list").
     */
    public static MethodResult call(Object api, ILuaContext context, IArguments arguments) throws LuaException {
        WrapperHandle handle = ensureHub(api);
        if (handle == null) throw new LuaException("No peripheral attached");
        String methodName = arguments.getString(1);
        return REFLECTION.call(handle.wrapper, context, methodName, arguments.drop(2));
    }

    /**
     * Unlike ensureHub, this tears down regardless of bindings. The wrapper is detached before the
     * hub is closed so the wrapper's detach still sees a live hub.
     */
    public static void shutdown(Object api) {
        PeripheralApiExtension extension = (PeripheralApiExtension) api;
        WrapperHandle handle = extension.virtualCable$getHubWrapper();
        if (handle != null) {
            REFLECTION.detach(handle.wrapper);
            handle.hub.close();
            extension.virtualCable$setHubWrapper(null);
        }
    }

    /**
     * Returns null and releases any existing handle when the computer has no bindings. Otherwise
     * it reuses the stored handle or builds one. A handle is therefore present exactly while
     * bindings exist, as far as the last call saw.
     */
    private static WrapperHandle ensureHub(Object api) {
        int computerId = computerId(api);
        PeripheralApiExtension extension = (PeripheralApiExtension) api;
        WrapperHandle existing = extension.virtualCable$getHubWrapper();

        if (!PeripheralBridge.hasAny(computerId)) {
            if (existing != null) {
                REFLECTION.detach(existing.wrapper);
                existing.hub.close();
                extension.virtualCable$setHubWrapper(null);
            }
            return null;
        }

        if (existing != null) return existing;

        VirtualCableHubPeripheral hub = new VirtualCableHubPeripheral(computerId);
        Object wrapper = REFLECTION.createWrapper(api, hub, PeripheralBridge.HUB_SIDE);
        // The wrapper is attached only while the API's running flag is set. A wrapper built before
        // that is stored unattached.
        if (REFLECTION.isRunning(api)) {
            REFLECTION.attach(wrapper);
        }
        WrapperHandle created = new WrapperHandle(hub, wrapper);
        extension.virtualCable$setHubWrapper(created);
        return created;
    }

    private static int computerId(Object api) {
        return REFLECTION.computerId(api);
    }

    /**
     * Pairs the hub with the CC:Tweaked wrapper built around it, so both can be released together.
     */
    public static final class WrapperHandle {
        private final VirtualCableHubPeripheral hub;
        private final Object wrapper;

        private WrapperHandle(VirtualCableHubPeripheral hub, Object wrapper) {
            this.hub = hub;
            this.wrapper = wrapper;
        }
    }

    /** Reflective access to CC:Tweaked's internal PeripheralAPI and its peripheral wrapper. */
    private static final class Reflection {
        private final Field environmentField;
        private final Field runningField;
        private final Constructor<?> wrapperConstructor;
        private final Method environmentComputerId;
        private final Method attach;
        private final Method detach;
        private final Method methods;
        private final Method call;

        /**
         * Resolving every member here means a missing one fails at once with one message, not
         * later in the middle of a call.
         */
        private Reflection() {
            try {
                Class<?> apiClass = Class.forName("dan200.computercraft.core.apis.PeripheralAPI");
                Class<?> wrapperClass = Class.forName(
                    "dan200.computercraft.core.apis.PeripheralAPI$PeripheralWrapper");
                environmentField = accessible(apiClass.getDeclaredField("environment"));
                runningField = accessible(apiClass.getDeclaredField("running"));
                // The method is looked up on the declared type of the environment field, not on
                // the runtime class of its value.
                environmentComputerId = accessible(environmentField.getType().getMethod("getComputerID"));
                wrapperConstructor = wrapperClass.getDeclaredConstructor(apiClass, IPeripheral.class, String.class);
                wrapperConstructor.setAccessible(true);
                attach = accessible(wrapperClass.getDeclaredMethod("attach"));
                detach = accessible(wrapperClass.getDeclaredMethod("detach"));
                methods = accessible(wrapperClass.getDeclaredMethod("getMethods"));
                call = accessible(wrapperClass.getDeclaredMethod(
                    "call", ILuaContext.class, String.class, IArguments.class));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Unsupported CC:Tweaked PeripheralAPI", exception);
            }
        }

        /**
         * Reads the id through the API's environment object, so it needs no reference to the
         * computer itself.
         */
        private int computerId(Object api) {
            try {
                return (Integer) environmentComputerId.invoke(environmentField.get(api));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot read CC:Tweaked computer id", exception);
            }
        }

        private boolean isRunning(Object api) {
            try {
                return runningField.getBoolean(api);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException("Cannot read CC:Tweaked API state", exception);
            }
        }

        private Object createWrapper(Object api, IPeripheral peripheral, String name) {
            try {
                return wrapperConstructor.newInstance(api, peripheral, name);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create CC:Tweaked peripheral wrapper", exception);
            }
        }

        private void attach(Object wrapper) {
            invokeVoid(attach, wrapper);
        }

        private void detach(Object wrapper) {
            invokeVoid(detach, wrapper);
        }

        @SuppressWarnings("unchecked")
        private Collection<String> methods(Object wrapper) {
            try {
                return (Collection<String>) methods.invoke(wrapper);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot inspect CC:Tweaked peripheral methods", exception);
            }
        }

        /**
         * Unwraps InvocationTargetException so that a LuaException reaches Lua with its own
         * message and a RuntimeException propagates unchanged. Anything else, such as an Error, is
         * wrapped in IllegalStateException.
         */
        private MethodResult call(Object wrapper, ILuaContext context, String methodName, IArguments arguments)
            throws LuaException
        {
            try {
                return (MethodResult) call.invoke(wrapper, context, methodName, arguments);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException("Cannot call CC:Tweaked peripheral", exception);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof LuaException luaException) throw luaException;
                if (exception.getCause() instanceof RuntimeException runtimeException) throw runtimeException;
                throw new IllegalStateException("CC:Tweaked peripheral call failed", exception.getCause());
            }
        }

        private static void invokeVoid(Method method, Object target) {
            try {
                method.invoke(target);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("CC:Tweaked peripheral lifecycle failed", exception);
            }
        }

        private static <T extends AccessibleObject> T accessible(T object) {
            object.setAccessible(true);
            return object;
        }
    }

}
