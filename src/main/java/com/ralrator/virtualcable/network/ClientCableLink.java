/*
 * Carries a cable link together with its client-facing status, and serialises it for the network.
 * write emits the link, then a signal-strength byte, then one flag byte, and read consumes them in
 * that same order. The six booleans share the flag byte, one bit each, so write and read must
 * agree on both the field order and the bit constants.
 */
package com.ralrator.virtualcable.network;

import com.ralrator.virtualcable.cable.CableLink;

import net.minecraft.network.FriendlyByteBuf;

public record ClientCableLink(
        CableLink link,
        int signalStrength,
        boolean active,
        boolean endpointALoaded,
        boolean endpointBLoaded,
        boolean endpointAValid,
        boolean endpointBValid,
        boolean operational
) {
    /**
     * Bit masks for the flag byte; for example, a link that is only active and operational gives 1
     * | 32 = 33.
     */
    private static final int ACTIVE = 1;
    private static final int ENDPOINT_A_LOADED = 1 << 1;
    private static final int ENDPOINT_B_LOADED = 1 << 2;
    private static final int ENDPOINT_A_VALID = 1 << 3;
    private static final int ENDPOINT_B_VALID = 1 << 4;
    private static final int OPERATIONAL = 1 << 5;

    public void write(FriendlyByteBuf buffer) {
        link.write(buffer);
        // Only one byte is written and it is read back unsigned, so the receiver sees a value from
        // 0 to 255.
        buffer.writeByte(signalStrength);
        int flags = 0;
        flags |= active ? ACTIVE : 0;
        flags |= endpointALoaded ? ENDPOINT_A_LOADED : 0;
        flags |= endpointBLoaded ? ENDPOINT_B_LOADED : 0;
        flags |= endpointAValid ? ENDPOINT_A_VALID : 0;
        flags |= endpointBValid ? ENDPOINT_B_VALID : 0;
        flags |= operational ? OPERATIONAL : 0;
        buffer.writeByte(flags);
    }

    public static ClientCableLink read(FriendlyByteBuf buffer) {
        CableLink link = CableLink.read(buffer);
        int signalStrength = buffer.readUnsignedByte();
        // Each boolean is true when its bit is set; bits above the sixth are ignored.
        int flags = buffer.readUnsignedByte();
        return new ClientCableLink(
                link,
                signalStrength,
                (flags & ACTIVE) != 0,
                (flags & ENDPOINT_A_LOADED) != 0,
                (flags & ENDPOINT_B_LOADED) != 0,
                (flags & ENDPOINT_A_VALID) != 0,
                (flags & ENDPOINT_B_VALID) != 0,
                (flags & OPERATIONAL) != 0);
    }
}
