/*
 * Listens on the mod event bus for config reloads and calls CableServerRuntime.refreshAll, so
 * running levels react to the new values.
 */
package com.ralrator.virtualcable.event;

import com.ralrator.virtualcable.VirtualCable;
import com.ralrator.virtualcable.server.CableServerRuntime;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = VirtualCable.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModConfigEvents {
    private ModConfigEvents() {
    }

    @SubscribeEvent
    public static void onConfigReload(ModConfigEvent.Reloading event) {
        // Reload events arrive for every mod's configs on this bus. The mod id check limits the
        // refresh to this mod's own config.
        if (VirtualCable.MODID.equals(event.getConfig().getModId())) {
            CableServerRuntime.refreshAll();
        }
    }
}
