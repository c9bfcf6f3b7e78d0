// Stand-in for Forge 47's NetworkEvent.Context: work handed to it runs on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private boolean packetHandled;

        public Context(NetworkDirection direction) {
            this.direction = direction;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /**
         * Runs the work now on this thread, while Forge queues it on the main thread.
         */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            return CompletableFuture.completedFuture(null).thenRun(runnable);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
