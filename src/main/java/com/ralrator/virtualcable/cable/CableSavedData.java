/*
 * Per-level persistent store of cable links, obtained through the level's data storage under one
 * fixed name. Links are kept by id, and a chunk index maps each chunk key to the ids of the links
 * with an endpoint in that chunk. add, remove and load keep both maps in step, and add and remove
 * also mark the data dirty so the change is saved. Queries go through the chunk index and then
 * resolve ids against the link map.
 */
package com.ralrator.virtualcable.cable;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class CableSavedData extends SavedData {
	private static final String DATA_NAME = "virtualcable_links";
	private static final String NEXT_ID_TAG = "NextId";
	private static final String LINKS_TAG = "Links";

	private final Long2ObjectOpenHashMap<CableLink> links = new Long2ObjectOpenHashMap<>();
	// Chunk key -> ids of links with an endpoint in that chunk.
	private final Long2ObjectOpenHashMap<LongSet> chunkIndex = new Long2ObjectOpenHashMap<>();
	/**
	 * Starts at 1 and only grows, so a removed link's id is never handed out again within the
	 * saved data.
	 */
	private long nextId = 1L;

	public static CableSavedData get(ServerLevel level) {
		return level.m_8895_().m_164861_(CableSavedData::load, CableSavedData::new, DATA_NAME);
	}

	public Collection<CableLink> links() {
		// This is a read-only view over the live map, so later adds and removes show through it.
		return Collections.unmodifiableCollection(links.values());
	}

	public CableLink get(long id) {
		return links.get(id);
	}

	public Optional<CableLink> find(CableType type, CableEndpoint first, CableEndpoint second) {
		// Searching only the first endpoint's chunk is enough, because any matching link has an
		// endpoint at first's location in either orientation.
		LongSet candidates = chunkIndex.get(ChunkPos.m_151388_(first.pos()));
		if (candidates == null)
			return Optional.empty();
		for (long id : candidates) {
			CableLink link = links.get(id);
			if (link != null && link.matches(type, first, second))
				return Optional.of(link);
		}
		return Optional.empty();
	}

	public CableLink add(CableType type, CableEndpoint endpointA, CableEndpoint endpointB) {
		CableLink link = new CableLink(nextId++, type, endpointA, endpointB);
		links.put(link.id(), link);
		index(link);
		m_77762_();
		return link;
	}

	public CableLink remove(long id) {
		CableLink removed = links.remove(id);
		if (removed != null) {
			unindex(removed);
			m_77762_();
		}
		return removed;
	}

	public List<CableLink> linksInChunk(ChunkPos chunkPos) {
		LongSet ids = chunkIndex.get(chunkPos.m_45588_());
		if (ids == null)
			return List.of();
		List<CableLink> result = new ArrayList<>(ids.size());
		for (long id : ids) {
			CableLink link = links.get(id);
			if (link != null)
				result.add(link);
		}
		return result;
	}

	public List<CableLink> linksNear(ChunkPos center, int radius, Set<CableType> types) {
		// EnumSet.copyOf throws on an empty non-EnumSet collection. An empty request therefore
		// becomes an empty set and yields no links.
		Set<CableType> requestedTypes = types.isEmpty() ? EnumSet.noneOf(CableType.class) : EnumSet.copyOf(types);
		LongSet found = new LongOpenHashSet();
		// Scans a square of (2r+1)² chunks. Radius 1 visits 9 chunk keys.
		for (int x = center.f_45578_ - radius; x <= center.f_45578_ + radius; x++) {
			for (int z = center.f_45579_ - radius; z <= center.f_45579_ + radius; z++) {
				LongSet ids = chunkIndex.get(ChunkPos.m_45589_(x, z));
				if (ids != null)
					found.addAll(ids);
			}
		}

		List<CableLink> result = new ArrayList<>(found.size());
		for (long id : found) {
			CableLink link = links.get(id);
			if (link != null && requestedTypes.contains(link.type()))
				result.add(link);
		}
		return result;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128356_(NEXT_ID_TAG, nextId);
		ListTag list = new ListTag();
		for (CableLink link : links.values())
			list.add(link.save());
		tag.m_128365_(LINKS_TAG, list);
		return tag;
	}

	private static CableSavedData load(CompoundTag tag) {
		CableSavedData data = new CableSavedData();
		data.nextId = Math.max(1L, tag.m_128454_(NEXT_ID_TAG));
		// Reads the list as compound tags, the element type that save writes.
		ListTag list = tag.m_128437_(LINKS_TAG, 10);
		for (int i = 0; i < list.size(); i++) {
			CableLink link = CableLink.load(list.m_128728_(i));
			data.links.put(link.id(), link);
			data.index(link);
			// nextId ends above every loaded id even if NextId is missing or stale. With no NextId
			// tag and links 3 and 7, nextId becomes 8.
			data.nextId = Math.max(data.nextId, link.id() + 1L);
		}
		return data;
	}

	private void index(CableLink link) {
		addToChunk(link.endpointA(), link.id());
		addToChunk(link.endpointB(), link.id());
	}

	private void unindex(CableLink link) {
		removeFromChunk(link.endpointA(), link.id());
		removeFromChunk(link.endpointB(), link.id());
	}

	private void addToChunk(CableEndpoint endpoint, long id) {
		long chunk = ChunkPos.m_151388_(endpoint.pos());
		// When both endpoints share a chunk, the second add hits the same set and the id is stored
		// once.
		chunkIndex.computeIfAbsent(chunk, ignored -> new LongOpenHashSet()).add(id);
	}

	private void removeFromChunk(CableEndpoint endpoint, long id) {
		long chunk = ChunkPos.m_151388_(endpoint.pos());
		LongSet ids = chunkIndex.get(chunk);
		if (ids == null)
			return;
		ids.remove(id);
		// Empty sets are dropped, so a chunk without links has no entry and linksInChunk returns
		// an empty list.
		if (ids.isEmpty())
			chunkIndex.remove(chunk);
	}
}
