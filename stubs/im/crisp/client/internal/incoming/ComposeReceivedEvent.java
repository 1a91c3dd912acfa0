// Stand-in for the chat SDK's "an operator starts or stops typing" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;

public final class ComposeReceivedEvent extends IncomingEvent {
    private final Type type;

    public ComposeReceivedEvent(Type type) {
        super("message:compose:received");
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        START, STOP
    }
}
