// Stand-in for the chat SDK's activity tracker (im.crisp:crisp-sdk internals): when the user last did something.
package im.crisp.client.internal.store;

public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private long lastActivity;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void touch() {
        lastActivity = System.currentTimeMillis();
    }
}
