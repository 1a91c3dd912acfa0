// Stand-in for the chat SDK's outgoing event SessionEventsEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.events.OutgoingEvent;
import java.util.List;

public final class SessionEventsEvent extends OutgoingEvent {
    public SessionEventsEvent(List<SessionEvent> events) {
        super(events);
    }
}
