// Stand-in for the chat SDK's event to the server (im.crisp:crisp-sdk internals): holds what it carries.
package im.crisp.client.internal.events;

public abstract class OutgoingEvent {
    public final Object[] data;

    protected OutgoingEvent(Object... data) {
        this.data = data;
    }
}
