// Stand-in for the chat SDK's outgoing event NicknameUpdateEvent (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.outgoing;

import im.crisp.client.internal.events.OutgoingEvent;

public final class NicknameUpdateEvent extends OutgoingEvent {
    public NicknameUpdateEvent(String nickname) {
        super(nickname);
    }
}
