// Stand-in for the chat SDK's outgoing event TagsUpdateEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;
import java.util.List;

public final class TagsUpdateEvent extends OutgoingEvent {
    public TagsUpdateEvent(List<String> tags) {
        super(tags);
    }
}
