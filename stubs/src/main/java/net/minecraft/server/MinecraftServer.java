// Stand-in for Minecraft 1.20.1's MinecraftServer: its levels and player list.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public PlayerList m_6846_() {
        return playerList;
    }

    public Map<ResourceKey<Level>, ServerLevel> levels() {
        return levels;
    }
}
