// Stand-in for the chat SDK's "helpdesk:article:suggested" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;

public final class ArticleSuggestedEvent extends IncomingEvent {
    public ArticleSuggestedEvent() {
        super("helpdesk:article:suggested");
    }
}
