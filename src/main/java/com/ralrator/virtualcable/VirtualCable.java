/*
 * Entry point of the mod. The constructor registers the item registry on the mod event bus, then
 * adds listeners for common setup and creative-tab building, and registers a server-side config
 * spec. Common setup queues the network registration as deferred work instead of running it inside
 * the listener.
 */
package com.ralrator.virtualcable;

import com.ralrator.virtualcable.config.VirtualCableConfig;
import com.ralrator.virtualcable.network.ModNetwork;
import com.ralrator.virtualcable.registry.ModItems;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(VirtualCable.MODID)
public final class VirtualCable {
	public static final String MODID = "virtualcable";

	public VirtualCable(FMLJavaModLoadingContext context) {
		IEventBus modBus = context.getModEventBus();
		ModItems.ITEMS.register(modBus);
		modBus.addListener(this::onCommonSetup);
		modBus.addListener(this::addCreativeTabContents);
		context.registerConfig(ModConfig.Type.SERVER, VirtualCableConfig.SPEC);
	}

	private void onCommonSetup(FMLCommonSetupEvent event) {
		// enqueueWork defers ModNetwork.register to work run after the parallel setup listeners,
		// not inside this callback.
		event.enqueueWork(ModNetwork::register);
	}

	private void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
		// Both cable items go only into the tab whose key is compared here; every other tab event
		// passes through unchanged.
		if (event.getTabKey() == CreativeModeTabs.f_257028_) {
			event.accept(ModItems.PERIPHERAL_CABLE);
			event.accept(ModItems.REDSTONE_CABLE);
		}
	}
}
