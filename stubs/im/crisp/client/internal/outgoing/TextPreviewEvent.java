// Stand-in for the chat SDK's outgoing event TextPreviewEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public final class TextPreviewEvent extends OutgoingEvent {
    public TextPreviewEvent(String text) {
        super(text);
    }
}
