// Stand-in for the chat SDK's event from the server (im.crisp:crisp-sdk internals), known by its name.
package im.crisp.client.internal.events;

public abstract class IncomingEvent {
    private final String name;

    protected IncomingEvent(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
