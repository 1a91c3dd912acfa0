// Stand-in for the chat SDK's outgoing event TextEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public final class TextEvent extends OutgoingEvent {
    public TextEvent(String text) {
        super(text);
    }
}
