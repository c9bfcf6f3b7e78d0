/*
 * Server-side rules for placing and removing links with a held cable item. toggle checks the
 * level, the item and the dimension first. It then locks the level's CableSavedData and either
 * removes a matching link and refunds one item, or validates the endpoints, the distance and the
 * peripheral pairing before adding a link. After each add or remove it notifies
 * CableServerRuntime. The returned ToggleResult carries the message key and whether the caller's
 * selection is cleared.
 */
package com.ralrator.virtualcable.cable;

import com.ralrator.virtualcable.config.VirtualCableConfig;
import com.ralrator.virtualcable.registry.ModItems;
import com.ralrator.virtualcable.server.CableServerRuntime;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public final class CableManager {
	private CableManager() {}

	public static ToggleResult toggle(ServerPlayer player, CableType type, CableEndpoint first, CableEndpoint second, ItemStack heldStack) {
		if (!(player.m_9236_() instanceof ServerLevel level))
			return ToggleResult.INVALID_ENDPOINT;

		if (heldStack.m_41619_() || heldStack.m_41720_() != ModItems.forType(type))
			return ToggleResult.MISSING_CABLE;
		if (!first.dimension().equals(second.dimension()) || !first.dimension().equals(level.m_46472_()))
			return ToggleResult.DIFFERENT_DIMENSION;

		CableSavedData data = CableSavedData.get(level);
		// The lookup, the check and the mutation run under one lock on the saved data, so two
		// toggles cannot both miss an existing link and then both add it.
		synchronized (data) {
			Optional<CableLink> existing = data.find(type, first, second);
			// Removal is checked before the validity and distance checks, so an existing link can
			// still be removed after its blocks changed or the limit was lowered.
			if (existing.isPresent()) {
				CableLink link = data.remove(existing.get().id());
				if (link == null)
					return ToggleResult.INVALID_ENDPOINT;
				CableServerRuntime.get(level).onLinkRemoved(link);
				refundCable(player, type);
				return ToggleResult.REMOVED;
			}

			if (!isEndpointValid(level, first) || !isEndpointValid(level, second))
				return ToggleResult.INVALID_ENDPOINT;
			double maxDistance = VirtualCableConfig.maxDistance(type);
			// The squared distance is compared with the squared limit. With a limit of 16 (256),
			// positions 17 blocks apart on one axis give 289 and return TOO_FAR.
			if (first.pos().m_123331_(second.pos()) > maxDistance * maxDistance)
				return ToggleResult.TOO_FAR;
			CableServerRuntime runtime = CableServerRuntime.get(level);
			if (type == CableType.PERIPHERAL && !runtime.peripheral().isValidPair(first, second))
				return runtime.peripheral().isAvailable() ? ToggleResult.INVALID_PERIPHERAL_PAIR : ToggleResult.CC_TWEAKED_MISSING;

			CableLink link = data.add(type, first, second);
			runtime.onLinkAdded(link);
			// The item is consumed only when this ability flag is unset. refundCable skips on the
			// same flag, so adding and removing stay symmetric.
			if (!player.m_150110_().f_35937_)
				heldStack.m_41774_(1);
			return ToggleResult.ADDED;
		}
	}

	/**
	 * Uses the current config, not the limit at creation time, so lowering the limit deactivates
	 * existing links without deleting them.
	 */
	public static boolean isActive(CableLink link) {
		double maxDistance = VirtualCableConfig.maxDistance(link.type());
		return link.endpointA().pos().m_123331_(link.endpointB().pos()) <= maxDistance * maxDistance;
	}

	public static boolean isEndpointValid(ServerLevel level, CableEndpoint endpoint) {
		// The chunk-loaded test comes before the block-state reads, so an unloaded position is
		// rejected before its block is read.
		return level.m_46472_().equals(endpoint.dimension()) && isChunkLoaded(level, endpoint)
			&& !level.m_8055_(endpoint.pos()).m_60795_() && endpoint.isExpectedBlock(level);
	}

	public static boolean isChunkLoaded(ServerLevel level, CableEndpoint endpoint) {
		ChunkPos chunkPos = new ChunkPos(endpoint.pos());
		return level.m_7726_().m_5563_(chunkPos.f_45578_, chunkPos.f_45579_);
	}

	private static void refundCable(ServerPlayer player, CableType type) {
		if (player.m_150110_().f_35937_)
			return;
		ItemStack refund = new ItemStack(ModItems.forType(type));
		// If the inventory cannot take the item, it is dropped at the player instead of being
		// lost.
		if (!player.m_150109_().m_36054_(refund))
			player.m_36176_(refund, false);
	}

	public enum ToggleResult {
		ADDED("message.virtualcable.link_added", true),
		REMOVED("message.virtualcable.link_removed", true),
		TOO_FAR("message.virtualcable.too_far", false),
		DIFFERENT_DIMENSION("message.virtualcable.different_dimension", false),
		INVALID_ENDPOINT("message.virtualcable.invalid_endpoint", false),
		INVALID_PERIPHERAL_PAIR("message.virtualcable.invalid_peripheral_pair", false),
		CC_TWEAKED_MISSING("message.virtualcable.cc_tweaked_missing", false),
		MISSING_CABLE("message.virtualcable.missing_cable", false);

		private final String translationKey;
		/**
		 * This is true only for ADDED and REMOVED. Every failure keeps the player's selection.
		 */
		private final boolean clearsSelection;

		ToggleResult(String translationKey, boolean clearsSelection) {
			this.translationKey = translationKey;
			this.clearsSelection = clearsSelection;
		}

		public String translationKey() {
			return translationKey;
		}

		public boolean clearsSelection() {
			return clearsSelection;
		}
	}
}
