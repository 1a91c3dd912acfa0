// Stand-in for the chat SDK's "session:joined" event (im.crisp:crisp-sdk internals): the chat session with its
// messages and the visitor's contact details and data.
package im.crisp.client.internal.incoming;

import com.google.gson.JsonObject;

import im.crisp.client.data.Company;
import im.crisp.client.internal.events.IncomingEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.SessionDetails;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SessionJoinedEvent extends IncomingEvent {
    private final String sessionId;
    private final SessionDetails details = new SessionDetails();
    private final List<ChatMessage> messages;
    private final List<ChatMessage> pendingMessages;
    private final JsonObject data = new JsonObject();
    private boolean usersAvailable;
    private Date usersAvailableAt;
    private String email, phone, nickname;
    private List<String> tags = new ArrayList<>();
    private URL url;
    private Company company;

    public SessionJoinedEvent(String sessionId, List<ChatMessage> messages, List<ChatMessage> pendingMessages) {
        super("session:joined");
        this.sessionId = sessionId;
        this.messages = messages;
        this.pendingMessages = pendingMessages;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionDetails getDetails() {
        return details;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public List<ChatMessage> getPendingMessages() {
        return pendingMessages;
    }

    public void setUsersAvailable(boolean usersAvailable) {
        this.usersAvailable = usersAvailable;
    }

    public void setUsersAvailableAt(Date date) {
        this.usersAvailableAt = date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void clearEmail() {
        this.email = null;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /** The visitor is asked for a way to be reached while the session has neither e-mail nor phone. */
    public boolean needsContact() {
        return email == null && phone == null;
    }

    /** Sets the given values in the session data; returns them as the change to send. */
    public JsonObject updateData(HashMap<String, Boolean> booleans, HashMap<String, Integer> integers,
            HashMap<String, String> strings) {
        JsonObject delta = new JsonObject();
        if (booleans != null) for (Map.Entry<String, Boolean> e : booleans.entrySet()) delta.addProperty(e.getKey(), e.getValue());
        if (integers != null) for (Map.Entry<String, Integer> e : integers.entrySet()) delta.addProperty(e.getKey(), e.getValue());
        if (strings != null) for (Map.Entry<String, String> e : strings.entrySet()) delta.addProperty(e.getKey(), e.getValue());
        for (String key : delta.keySet()) data.add(key, delta.get(key));
        return delta;
    }
}
