// Stand-in for the chat SDK's "message:acknowledge:read:send" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;

import java.util.List;

public final class ReadAcknowledgeEvent extends IncomingEvent {
    private final List<Long> ids;

    public ReadAcknowledgeEvent(List<Long> ids) {
        super("message:acknowledge:read:send");
        this.ids = ids;
    }

    public List<Long> getIds() {
        return ids;
    }
}
