// Stand-in for the chat SDK's local session store (im.crisp:crisp-sdk internals): the joined session, its
// messages by fingerprint and the events recorded, in memory; with no chat server, no settings.
package im.crisp.client.internal.store;

import im.crisp.client.internal.incoming.SessionJoinedEvent;
import im.crisp.client.internal.incoming.Settings;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.outgoing.PersistentEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public final class Session {
    private static final Session INSTANCE = new Session();
    private final LinkedHashMap<Long, ChatMessage> messages = new LinkedHashMap<>();
    private final List<PersistentEvent> events = new ArrayList<>();
    private SessionJoinedEvent session;

    public static Session getInstance() {
        return INSTANCE;
    }

    public synchronized Collection<ChatMessage> getMessages() {
        return new ArrayList<>(messages.values());
    }

    public synchronized Collection<ChatMessage> getSendingMessages() {
        List<ChatMessage> sending = new ArrayList<>();
        for (ChatMessage message : messages.values()) {
            if (message.isPending()) sending.add(message);
        }
        return sending;
    }

    public synchronized ChatMessage getMessage(long fingerprint) {
        return messages.get(fingerprint);
    }

    public synchronized boolean hasMessage(long fingerprint) {
        return messages.containsKey(fingerprint);
    }

    public synchronized boolean isSending(long fingerprint) {
        ChatMessage message = messages.get(fingerprint);
        return message != null && message.isPending();
    }

    public synchronized boolean addMessage(ChatMessage message) {
        return insertMessage(message, false);
    }

    public synchronized boolean insertMessage(ChatMessage message, boolean replace) {
        if (!replace && messages.containsKey(message.getFingerprint())) return false;
        messages.put(message.getFingerprint(), message);
        return true;
    }

    /** Stores a new version of a message; a missing one only when insert is set; sending marks it pending. */
    public synchronized boolean updateMessage(ChatMessage message, boolean insert, boolean sending) {
        if (!insert && !messages.containsKey(message.getFingerprint())) return false;
        if (sending) message.setPending(true);
        messages.put(message.getFingerprint(), message);
        return true;
    }

    public synchronized boolean removeMessage(long fingerprint) {
        return messages.remove(fingerprint) != null;
    }

    /** Ends the sending of a stored message (delivered or not); null when it is not stored. */
    public synchronized ChatMessage markSent(ChatMessage message, boolean delivered) {
        ChatMessage stored = messages.get(message.getFingerprint());
        if (stored == null) return null;
        stored.setPending(false);
        if (delivered) stored.setUpdatedAt(message.getUpdatedAt());
        return stored;
    }

    /** Marks the stored messages of these fingerprints read; true if any is stored. */
    public synchronized boolean markRead(List<Long> fingerprints) {
        List<ChatMessage> found = findMessages(fingerprints);
        for (ChatMessage message : found) {
            message.setRead(true);
        }
        return !found.isEmpty();
    }

    public synchronized List<ChatMessage> findMessages(List<Long> fingerprints) {
        List<ChatMessage> found = new ArrayList<>();
        for (Long fingerprint : fingerprints) {
            ChatMessage message = messages.get(fingerprint);
            if (message != null) found.add(message);
        }
        return found;
    }

    /** The conversation has started once the user has sent a message. */
    public synchronized boolean isConversationStarted() {
        for (ChatMessage message : messages.values()) {
            if (message.isFromUser()) return true;
        }
        return false;
    }

    public synchronized SessionJoinedEvent getSession() {
        return session;
    }

    public synchronized boolean saveSession(SessionJoinedEvent session) {
        this.session = session;
        return true;
    }

    public synchronized boolean recordEvent(PersistentEvent event) {
        return events.add(event);
    }

    public synchronized Settings getSettings() {
        return null;
    }
}
