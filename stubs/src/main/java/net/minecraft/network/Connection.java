// Stand-in for Minecraft 1.20.1's Connection: one player's link to the client, open until logout.
package net.minecraft.network;

public class Connection {
    private boolean connected = true;

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
