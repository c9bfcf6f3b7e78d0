/*
 * An immutable link that pairs two endpoints under one cable type and carries a numeric id given
 * out by CableSavedData. matches lets a lookup find the link no matter which endpoint the caller
 * names first. save/load and write/read mirror each other field for field, and both delegate the
 * endpoints to CableEndpoint.
 */
package com.ralrator.virtualcable.cable;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record CableLink(long id, CableType type, CableEndpoint endpointA, CableEndpoint endpointB) {
	private static final String ID_TAG = "Id";
	private static final String TYPE_TAG = "Type";
	private static final String ENDPOINT_A_TAG = "EndpointA";
	private static final String ENDPOINT_B_TAG = "EndpointB";

	public CableLink {
		Objects.requireNonNull(type);
		Objects.requireNonNull(endpointA);
		Objects.requireNonNull(endpointB);
	}

	/**
	 * The id and the recorded block ids are ignored. A link stored as (p, q) matches a query (q,
	 * p) through the reverse branch.
	 */
	public boolean matches(CableType candidateType, CableEndpoint first, CableEndpoint second) {
		if (type != candidateType)
			return false;
		boolean forward = endpointA.sameLocation(first) && endpointB.sameLocation(second);
		boolean reverse = endpointA.sameLocation(second) && endpointB.sameLocation(first);
		return forward || reverse;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128356_(ID_TAG, id);
		// The type is stored by enum constant name. load resolves it with valueOf, which throws if
		// the saved name is no longer a constant.
		tag.m_128359_(TYPE_TAG, type.name());
		tag.m_128365_(ENDPOINT_A_TAG, endpointA.save());
		tag.m_128365_(ENDPOINT_B_TAG, endpointB.save());
		return tag;
	}

	public static CableLink load(CompoundTag tag) {
		return new CableLink(
			tag.m_128454_(ID_TAG),
			CableType.valueOf(tag.m_128461_(TYPE_TAG)),
			CableEndpoint.load(tag.m_128469_(ENDPOINT_A_TAG)),
			CableEndpoint.load(tag.m_128469_(ENDPOINT_B_TAG))
		);
	}

	/**
	 * Writes id, type, endpoint A, endpoint B. read consumes the same sequence, so the two
	 * endpoints cannot be swapped.
	 */
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130103_(id);
		buffer.m_130068_(type);
		endpointA.write(buffer);
		endpointB.write(buffer);
	}

	public static CableLink read(FriendlyByteBuf buffer) {
		return new CableLink(
			buffer.m_130258_(),
			buffer.m_130066_(CableType.class),
			CableEndpoint.read(buffer),
			CableEndpoint.read(buffer)
		);
	}
}
