// Stand-in for the chat SDK's outgoing event EmailUpdateEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public final class EmailUpdateEvent extends OutgoingEvent {
    public EmailUpdateEvent(String email) {
        super(email);
    }
}
