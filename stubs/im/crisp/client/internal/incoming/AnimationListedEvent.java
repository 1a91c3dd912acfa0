// Stand-in for the chat SDK's "media:animation:listed" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;

public final class AnimationListedEvent extends IncomingEvent {
    public AnimationListedEvent() {
        super("media:animation:listed");
    }
}
