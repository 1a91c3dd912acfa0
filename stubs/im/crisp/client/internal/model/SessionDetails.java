// Stand-in for the chat SDK's session details (im.crisp:crisp-sdk internals): the session's state.
package im.crisp.client.internal.model;

public final class SessionDetails {
    private Status.State state;

    public void setState(Status.State state) {
        this.state = state;
    }

    public static final class Status {
        public enum State {
            UNRESOLVED, RESOLVED
        }
    }
}
