// Stand-in for the chat SDK's message helper (im.crisp:crisp-sdk internals): messages the SDK makes itself (intro,
// notice, composing) have negative fingerprints and are local; INTRO is the intro's content.
package im.crisp.client.internal.display;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.model.ChatMessage;

public final class MessageHelper {
    public static final MessageContent INTRO = new MessageContent();

    public static boolean isLocal(ChatMessage message) {
        return message.getFingerprint() < 0;
    }
}
