// Stand-in for the chat SDK's outgoing event MessageReceiptEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageReceiptEvent extends OutgoingEvent {
    public MessageReceiptEvent(ChatMessage message) {
        super(message);
    }
}
