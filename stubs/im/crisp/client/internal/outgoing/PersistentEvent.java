// Stand-in for the chat SDK's outgoing event that is also recorded in the session (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public class PersistentEvent extends OutgoingEvent {
    public PersistentEvent(Object... data) {
        super(data);
    }
}
