// Stand-in for the chat SDK's outgoing event TypingEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public final class TypingEvent extends OutgoingEvent {
    public TypingEvent(String text) {
        super(text);
    }
}
