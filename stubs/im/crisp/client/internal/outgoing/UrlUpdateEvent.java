// Stand-in for the chat SDK's outgoing event UrlUpdateEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;
import java.net.URL;

public final class UrlUpdateEvent extends OutgoingEvent {
    public UrlUpdateEvent(URL url) {
        super(url);
    }
}
