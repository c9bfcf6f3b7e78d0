/*
 * Declares the two cable items in a deferred item register, each wrapping a CableItem of its own
 * cable type, and maps a cable type back to its item.
 */
package com.ralrator.virtualcable.registry;

import com.ralrator.virtualcable.VirtualCable;
import com.ralrator.virtualcable.cable.CableType;
import com.ralrator.virtualcable.item.CableItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VirtualCable.MODID);

    public static final RegistryObject<Item> PERIPHERAL_CABLE = ITEMS.register("peripheral_cable",
            () -> new CableItem(CableType.PERIPHERAL, new Item.Properties()));
    public static final RegistryObject<Item> REDSTONE_CABLE = ITEMS.register("redstone_cable",
            () -> new CableItem(CableType.REDSTONE, new Item.Properties()));

    private ModItems() {
    }

    public static Item forType(CableType type) {
        // Any type other than PERIPHERAL maps to the redstone cable; get() only works once the
        // register has created the items.
        return type == CableType.PERIPHERAL ? PERIPHERAL_CABLE.get() : REDSTONE_CABLE.get();
    }
}
