// Stand-in for the chat SDK's socket client (im.crisp:crisp-sdk internals): there is no chat server to reach
// here, so the socket is never available and every caller is told so.
package im.crisp.client.internal.bus;

import im.crisp.client.internal.events.IncomingEvent;
import im.crisp.client.internal.events.OutgoingEvent;

import java.io.IOException;

public final class SocketClient {
    private SocketClient() {
    }

    public static void obtain(Callback callback) {
        callback.onUnavailable(new IOException("No chat server is reachable"));
    }

    public void addListener(EventHandler handler) {
        throw new IllegalStateException("Not connected");
    }

    public void removeListener(EventHandler handler) {
        throw new IllegalStateException("Not connected");
    }

    public void send(OutgoingEvent event) {
        throw new IllegalStateException("Not connected");
    }

    public interface Callback {
        void onAvailable(SocketClient client);

        void onUnavailable(Throwable throwable);
    }

    public interface EventHandler {
        void onConnected();

        void onDisconnected();

        void onEvent(IncomingEvent event);

        void onError(Throwable throwable);
    }
}
