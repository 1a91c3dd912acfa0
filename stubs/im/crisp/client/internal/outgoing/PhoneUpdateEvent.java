// Stand-in for the chat SDK's outgoing event PhoneUpdateEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public final class PhoneUpdateEvent extends OutgoingEvent {
    public PhoneUpdateEvent(String phone) {
        super(phone);
    }
}
