// Stand-in for Minecraft 1.20.1's Entity: level, position, UUID, tick count and sneaking.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Entity {
    public int f_19797_;
    private final UUID uuid = UUID.randomUUID();
    private Level level;
    /**
     * Fixed at construction with no setter, unlike Minecraft's Entity, whose position is a Vec3
     * that moves.
     */
    private BlockPos position;
    private boolean shiftKeyDown;

    public Entity(Level level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(position);
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean value) {
        shiftKeyDown = value;
    }
}
