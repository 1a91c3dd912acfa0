// Stand-in for the chat SDK's outgoing event MessageReadEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageReadEvent extends OutgoingEvent {
    public MessageReadEvent(ChatMessage message) {
        super(message);
    }
}
