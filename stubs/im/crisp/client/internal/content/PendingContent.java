// Stand-in for the chat SDK's content of a message the user is about to send (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.content;

public final class PendingContent extends MessageContent {
}
