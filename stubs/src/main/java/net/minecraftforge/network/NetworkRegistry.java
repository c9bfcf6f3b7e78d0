// Stand-in for Forge 47's NetworkRegistry.ChannelBuilder: names a channel and its protocol versions.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static final class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version;
        private Predicate<String> clientAccepted;
        private Predicate<String> serverAccepted;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            serverAccepted = accepted;
            return this;
        }

        /** Client and server run the same mod here, so each side's version must pass the other side's check. */
        public SimpleChannel simpleChannel() {
            // Forge does not test versions when the channel is built; it compares them with the
            // remote side's while connecting.
            if (!clientAccepted.test(version.get()) || !serverAccepted.test(version.get()))
                throw new IllegalStateException("Channel " + name + " refuses its own version " + version.get());
            return new SimpleChannel(name);
        }
    }
}
