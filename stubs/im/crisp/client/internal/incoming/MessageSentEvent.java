// Stand-in for the chat SDK's "message:sent" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageSentEvent extends IncomingEvent {
    private final ChatMessage message;

    private MessageSentEvent(ChatMessage message) {
        super("message:sent");
        this.message = message;
    }

    public static MessageSentEvent from(ChatMessage message) {
        return new MessageSentEvent(message);
    }

    public ChatMessage getMessage() {
        return message;
    }
}
