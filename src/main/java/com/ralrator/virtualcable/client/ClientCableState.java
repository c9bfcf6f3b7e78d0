/*
 * Holds the client's current list of cable links for the renderer. replace swaps in an immutable
 * copy and clear resets it to empty; because the field is volatile, a reader on another thread
 * sees either the old list or the new one whole.
 */
package com.ralrator.virtualcable.client;

import com.ralrator.virtualcable.network.ClientCableLink;

import java.util.List;

public final class ClientCableState {
    private static volatile List<ClientCableLink> links = List.of();

    private ClientCableState() {
    }

    public static void replace(List<ClientCableLink> newLinks) {
        links = List.copyOf(newLinks);
    }

    public static List<ClientCableLink> links() {
        return links;
    }

    public static void clear() {
        links = List.of();
    }
}
