// Stand-in for the chat SDK's "helpdesk:article:searched" event (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.incoming;

import im.crisp.client.internal.events.IncomingEvent;

public final class ArticleSearchedEvent extends IncomingEvent {
    public ArticleSearchedEvent() {
        super("helpdesk:article:searched");
    }
}
