/*
 * Identifies one face of one block position in a dimension, together with the block id recorded
 * when the endpoint was made. CableLink and CableSavedData persist it to NBT, and it is sent over
 * the network buffer. The same fields are written in the same order in both formats. sameLocation
 * compares only dimension, position and face. isExpectedBlock checks the recorded id against the
 * live world.
 */
package com.ralrator.virtualcable.cable;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public record CableEndpoint(ResourceKey<Level> dimension, BlockPos pos, Direction face, ResourceLocation expectedBlock) {
	private static final String DIMENSION_TAG = "Dimension";
	private static final String POSITION_TAG = "Position";
	private static final String FACE_TAG = "Face";
	private static final String BLOCK_TAG = "Block";

	/**
	 * Every component must be non-null. pos is replaced by the result of m_7949_ before the record
	 * stores it, so equality and hashing see the rewritten value.
	 */
	public CableEndpoint {
		Objects.requireNonNull(dimension);
		Objects.requireNonNull(pos);
		Objects.requireNonNull(face);
		Objects.requireNonNull(expectedBlock);
		pos = pos.m_7949_();
	}

	public static CableEndpoint at(Level level, BlockPos pos, Direction face) {
		ResourceLocation block = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
		// A block without a registry key is recorded as minecraft:air, so the non-null check in
		// the constructor still passes.
		if (block == null)
			block = ResourceLocation.fromNamespaceAndPath("minecraft", "air");
		return new CableEndpoint(level.m_46472_(), pos, face, block);
	}

	/**
	 * Ignores expectedBlock, so an endpoint whose block has since changed still matches the same
	 * place.
	 */
	public boolean sameLocation(CableEndpoint other) {
		return dimension.equals(other.dimension) && pos.equals(other.pos) && face == other.face;
	}

	public boolean isExpectedBlock(Level level) {
		ResourceLocation current = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
		// If the current block has no registry key, current is null and this returns false,
		// because expectedBlock is never null.
		return expectedBlock.equals(current);
	}

	// Slightly past the block surface so the point sits just outside the face.
	public Vec3 faceCenter() {
		// Each axis component of the face is scaled by 0.501. A face that steps only along y
		// therefore shifts only y, by 0.501.
		return Vec3.m_82512_(pos).m_82520_(
			face.m_122429_() * 0.501D,
			face.m_122430_() * 0.501D,
			face.m_122431_() * 0.501D
		);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_(DIMENSION_TAG, dimension.m_135782_().toString());
		tag.m_128356_(POSITION_TAG, pos.m_121878_());
		// The face is stored as a single byte index and turned back into a Direction by the
		// matching lookup in load.
		tag.m_128344_(FACE_TAG, (byte) face.m_122411_());
		tag.m_128359_(BLOCK_TAG, expectedBlock.toString());
		return tag;
	}

	public static CableEndpoint load(CompoundTag tag) {
		// Reads exactly the tags that save writes. Missing tags fall back to the tag defaults and
		// are parsed as they are.
		ResourceLocation dimensionId = ResourceLocation.parse(tag.m_128461_(DIMENSION_TAG));
		ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
		Direction face = Direction.m_122376_(tag.m_128445_(FACE_TAG));
		ResourceLocation block = ResourceLocation.parse(tag.m_128461_(BLOCK_TAG));
		return new CableEndpoint(dimension, BlockPos.m_122022_(tag.m_128454_(POSITION_TAG)), face, block);
	}

	/**
	 * The field order is dimension id, position, face, block id. read must consume the fields in
	 * this same order.
	 */
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130085_(dimension.m_135782_());
		buffer.m_130064_(pos);
		buffer.m_130068_(face);
		buffer.m_130085_(expectedBlock);
	}

	public static CableEndpoint read(FriendlyByteBuf buffer) {
		ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, buffer.m_130281_());
		return new CableEndpoint(dimension, buffer.m_130135_(), buffer.m_130066_(Direction.class), buffer.m_130281_());
	}
}
