// Stand-in for the chat SDK's error payload (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.content;

public final class ErrorData {
}
