// Stand-in for the chat SDK's outgoing event MessageSendEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageSendEvent extends OutgoingEvent {
    private MessageSendEvent(ChatMessage message, String sessionId) {
        super(message, sessionId);
    }

    public static MessageSendEvent create(ChatMessage message, String sessionId) {
        return new MessageSendEvent(message, sessionId);
    }
}
