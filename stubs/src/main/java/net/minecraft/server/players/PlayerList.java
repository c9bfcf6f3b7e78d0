// Stand-in for Minecraft 1.20.1's PlayerList: the view distance in chunks.
package net.minecraft.server.players;

public class PlayerList {
    public int m_11312_() {
        return 10;
    }
}
