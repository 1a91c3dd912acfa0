// Stand-in for the chat SDK's "website:users:available" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;

public final class UsersAvailableEvent extends IncomingEvent {
    private final boolean usersAvailable;

    public UsersAvailableEvent(boolean usersAvailable) {
        super("website:users:available");
        this.usersAvailable = usersAvailable;
    }

    public boolean getUsersAvailable() {
        return usersAvailable;
    }
}
