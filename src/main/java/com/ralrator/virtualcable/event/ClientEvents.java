package com.ralrator.virtualcable.event;

import com.ralrator.virtualcable.VirtualCable;
import com.ralrator.virtualcable.client.CableRenderer;
import com.ralrator.virtualcable.client.ClientCableState;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hands every render stage to the cable renderer and drops the synced links on logout. Client only,
 * so a dedicated server never loads the client classes.
 */
@Mod.EventBusSubscriber(modid = VirtualCable.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        CableRenderer.render(event);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientCableState.clear();
    }
}
