// Stand-in for the chat SDK's outgoing event CompanyUpdateEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.data.Company;
import im.crisp.client.internal.events.OutgoingEvent;

public final class CompanyUpdateEvent extends OutgoingEvent {
    public CompanyUpdateEvent(Company company) {
        super(company);
    }
}
