// Stand-in for the chat SDK's outgoing event ToggleEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public final class ToggleEvent extends OutgoingEvent {
    public ToggleEvent(String name, Type type) {
        super(name, type);
    }

    public enum Type {
        START, STOP
    }
}
