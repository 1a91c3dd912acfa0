// Stand-in for the chat SDK's outgoing event MessageEditEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.events.OutgoingEvent;

public final class MessageEditEvent extends OutgoingEvent {
    public MessageEditEvent(long fingerprint, MessageContent content) {
        super(fingerprint, content);
    }
}
