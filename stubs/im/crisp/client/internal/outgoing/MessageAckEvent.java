// Stand-in for the chat SDK's outgoing event MessageAckEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageAckEvent extends OutgoingEvent {
    public MessageAckEvent(ChatMessage message) {
        super(message);
    }
}
