// Stand-in for the chat SDK's public session event (im.crisp:crisp-sdk).
package im.crisp.client.data;

public final class SessionEvent {
}
