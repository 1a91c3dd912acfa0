// Stand-in for the chat SDK's outgoing event DataUpdateEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import com.google.gson.JsonObject;
import im.crisp.client.internal.events.OutgoingEvent;

public final class DataUpdateEvent extends OutgoingEvent {
    public DataUpdateEvent(JsonObject data) {
        super(data);
    }
}
