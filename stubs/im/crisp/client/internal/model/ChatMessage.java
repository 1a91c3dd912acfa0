// Stand-in for the chat SDK's chat message (im.crisp:crisp-sdk internals). The SDK's own messages have fixed
// fingerprints: -10001 the intro, -10002 the notice asking for contact details, -10003 "operator is typing".
package im.crisp.client.internal.model;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.content.PendingContent;
import im.crisp.client.internal.incoming.SessionJoinedEvent;
import im.crisp.client.internal.store.Session;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatMessage {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());
    private final long fingerprint;
    private final boolean fromUser;
    private MessageContent content;
    private Date updatedAt = new Date();
    private boolean read, pending;

    public ChatMessage(long fingerprint, MessageContent content, boolean fromUser) {
        this.fingerprint = fingerprint;
        this.content = content;
        this.fromUser = fromUser;
    }

    public static ChatMessage createIntro(MessageContent intro) {
        return new ChatMessage(-10001L, intro, false);
    }

    public static ChatMessage createComposing() {
        return new ChatMessage(-10003L, new MessageContent(), false);
    }

    /** The notice, while the session has no way to reach the visitor; else null. */
    public static ChatMessage createNotice(Date date) {
        SessionJoinedEvent session = Session.getInstance().getSession();
        return buildNotice(date, session != null && session.needsContact());
    }

    public static ChatMessage buildNotice(Date date, boolean needed) {
        if (!needed) {
            return null;
        }
        ChatMessage notice = new ChatMessage(-10002L, new MessageContent(), false);
        notice.updatedAt = date;
        return notice;
    }

    public static ChatMessage fromContent(PendingContent content) {
        return new ChatMessage(NEXT.incrementAndGet(), content, true);
    }

    public long getFingerprint() {
        return fingerprint;
    }

    public Type getType() {
        return Type.CLASS_TO_TYPE.get(content.getClass());
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public enum Type {
        TEXT;

        public static final Map<Class<? extends MessageContent>, Type> CLASS_TO_TYPE = new HashMap<>();

        static {
            CLASS_TO_TYPE.put(MessageContent.class, TEXT);
            CLASS_TO_TYPE.put(PendingContent.class, TEXT);
        }
    }
}
