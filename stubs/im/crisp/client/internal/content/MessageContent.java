// Stand-in for the chat SDK's message content (im.crisp:crisp-sdk internals): its class gives the message type.
package im.crisp.client.internal.content;

public class MessageContent {
}
