// Stand-in for the chat SDK's outgoing sync of the session or of messages (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.SessionDetails;

import java.util.Collections;
import java.util.List;

public final class SyncEvent extends OutgoingEvent {
    private SyncEvent(Object data) {
        super(data);
    }

    public static SyncEvent forSession(SessionDetails details) {
        return new SyncEvent(details);
    }

    public static SyncEvent forMessage(ChatMessage message) {
        return forMessages(Collections.singletonList(message));
    }

    public static SyncEvent forMessages(List<ChatMessage> messages) {
        return new SyncEvent(messages);
    }
}
