/*
 * Holds, per computer id, the named peripherals bound to that computer's virtual cable hub,
 * together with the hub currently live for that id. bind and unbind change the bindings and tell
 * the live hub through bindingChanged, so it can rebuild or drop its per-name access. The readers
 * return snapshots or single lookups and never expose the live inner maps.
 */
package com.ralrator.virtualcable.compat.cctweaked;

import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

/** Thread-safe registry of peripherals bound to each computer's virtual cable hub. */
public final class PeripheralBridge {
    public static final String HUB_SIDE = "virtual_cable";

    /**
     * Outer key is the computer id and inner key the binding name. An inner map is removed once it
     * becomes empty, so hasAny can rely on presence.
     */
    private static final Map<Integer, ConcurrentHashMap<String, Binding>> PERIPHERALS = new ConcurrentHashMap<>();
    private static final Map<Integer, VirtualCableHubPeripheral> HUBS = new ConcurrentHashMap<>();

    private PeripheralBridge() {}

    /**
     * Replaces any binding with the same name. The hub is notified after the map update, so it
     * reads the new binding.
     */
    public static void bind(int computerId, String name, ServerLevel level, IPeripheral peripheral) {
        // The put runs under the outer entry's lock, so unbind cannot drop the inner map meanwhile.
        PERIPHERALS.compute(computerId, (ignored, peripherals) -> {
            if (peripherals == null) peripherals = new ConcurrentHashMap<>();
            peripherals.put(name, new Binding(level, peripheral));
            return peripherals;
        });
        VirtualCableHubPeripheral hub = HUBS.get(computerId);
        if (hub != null) hub.bindingChanged(name);
    }

    /**
     * The inner map may be emptied and then refilled by a concurrent bind between the isEmpty
     * check and computeIfPresent. The recheck inside computeIfPresent keeps the refilled map.
     */
    public static void unbind(int computerId, String name) {
        ConcurrentHashMap<String, Binding> peripherals = PERIPHERALS.get(computerId);
        if (peripherals == null) return;
        peripherals.remove(name);
        VirtualCableHubPeripheral hub = HUBS.get(computerId);
        if (hub != null) hub.bindingChanged(name);
        // Checked again under the entry's lock, where bind puts, so a concurrent bind is kept.
        if (peripherals.isEmpty()) PERIPHERALS.computeIfPresent(computerId, (ignored, current) -> current.isEmpty() ? null : current);
    }

    public static boolean hasAny(int computerId) {
        Map<String, Binding> peripherals = PERIPHERALS.get(computerId);
        return peripherals != null && !peripherals.isEmpty();
    }

    public static Binding get(int computerId, String name) {
        Map<String, Binding> peripherals = PERIPHERALS.get(computerId);
        return peripherals == null ? null : peripherals.get(name);
    }

    /**
     * Returns a copy, so callers may iterate while bindings change.
     */
    public static Set<String> names(int computerId) {
        Map<String, Binding> peripherals = PERIPHERALS.get(computerId);
        return peripherals == null ? Set.of() : Set.copyOf(peripherals.keySet());
    }

    /**
     * Builds a fresh unmodifiable name-to-peripheral map without the levels.
     */
    public static Map<String, IPeripheral> peripherals(int computerId) {
        Map<String, Binding> peripherals = PERIPHERALS.get(computerId);
        if (peripherals == null) return Map.of();
        Map<String, IPeripheral> result = new HashMap<>();
        peripherals.forEach((name, binding) -> result.put(name, binding.peripheral));
        return Collections.unmodifiableMap(result);
    }

    /**
     * Replaces any hub previously registered for the same id.
     */
    static void registerHub(int computerId, VirtualCableHubPeripheral hub) {
        HUBS.put(computerId, hub);
    }

    /**
     * Removes only if this exact hub is still registered, so closing an older hub cannot drop a
     * newer one for the same computer.
     */
    static void unregisterHub(int computerId, VirtualCableHubPeripheral hub) {
        HUBS.remove(computerId, hub);
    }

    public record Binding(ServerLevel level, IPeripheral peripheral) {}
}
