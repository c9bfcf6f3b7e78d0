/*
 * Passes Forge game-bus events on to the per-level cable runtime and the per-player sync service,
 * and ignores anything that is not a server level or server player. Level load calls
 * CableServerRuntime.get and unload calls remove. END-phase level ticks drive the runtime's
 * tick(). Neighbour notifications, uncanceled breaks and uncanceled placements report the position
 * through onBlockChanged. Chunk load and unload are forwarded the same way. END-phase player ticks
 * drive CableSyncService, and logout removes that player from it.
 */
package com.ralrator.virtualcable.event;

import com.ralrator.virtualcable.VirtualCable;
import com.ralrator.virtualcable.server.CableServerRuntime;
import com.ralrator.virtualcable.server.CableSyncService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = VirtualCable.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonEvents {
    private CommonEvents() {
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // The result is discarded, so the call serves only to make get run for this level when the
        // level loads.
        if (event.getLevel() instanceof ServerLevel level) {
            CableServerRuntime.get(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // After removal, any later event for the same level goes through get again.
            CableServerRuntime.remove(level);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Filtering on END runs the runtime once per level tick instead of twice, since the event
        // fires for both phases.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            CableServerRuntime.get(level).tick();
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // As with level ticks, only the END phase runs, so sync happens once per player tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            CableSyncService.tick(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CableSyncService.remove(player);
        }
    }

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Neighbour notifications have no cancel check here, unlike break and place below.
            CableServerRuntime.get(level).onBlockChanged(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // A canceled break or placement leaves the block unchanged, so it is not reported.
        if (event.getLevel() instanceof ServerLevel level && !event.isCanceled()) {
            CableServerRuntime.get(level).onBlockChanged(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level && !event.isCanceled()) {
            CableServerRuntime.get(level).onBlockChanged(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Load and unload pass the same m_7697_ value from the chunk, so whatever the runtime
            // records on load can be matched on unload.
            CableServerRuntime.get(level).onChunkLoaded(event.getChunk().m_7697_());
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            CableServerRuntime.get(level).onChunkUnloaded(event.getChunk().m_7697_());
        }
    }
}
