// Stand-in for the chat SDK's "message:updated" event (im.crisp:crisp-sdk internals): new content for a message.
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.events.IncomingEvent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageUpdatedEvent extends IncomingEvent {
    private final long fingerprint;
    private final MessageContent content;

    public MessageUpdatedEvent(long fingerprint, MessageContent content) {
        super("message:updated");
        this.fingerprint = fingerprint;
        this.content = content;
    }

    public static MessageUpdatedEvent from(ChatMessage message) {
        return new MessageUpdatedEvent(message.getFingerprint(), message.getContent());
    }

    public long getFingerprint() {
        return fingerprint;
    }

    public MessageContent getContent() {
        return content;
    }
}
