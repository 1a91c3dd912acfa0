// Stand-in for the chat SDK's "message:received" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageReceivedEvent extends IncomingEvent {
    private final ChatMessage message;

    private MessageReceivedEvent(ChatMessage message) {
        super("message:received");
        this.message = message;
    }

    public static MessageReceivedEvent from(ChatMessage message) {
        return new MessageReceivedEvent(message);
    }

    public ChatMessage getMessage() {
        return message;
    }
}
