// Stand-in for the chat SDK's "bucket:url:upload:generated" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;

public final class BucketUrlGeneratedEvent extends IncomingEvent {
    public BucketUrlGeneratedEvent() {
        super("bucket:url:upload:generated");
    }
}
