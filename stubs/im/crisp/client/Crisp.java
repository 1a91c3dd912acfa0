// Stand-in for the chat SDK's public entry (im.crisp:crisp-sdk): holds the context and website it is configured with
// and the user's data for the session, which the stand-in ChatActivity shows (there is no chat server here).
package im.crisp.client;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Crisp {
    private static Context context;
    private static boolean sessionJoined;
    static String websiteId;
    static final Map<String, String> user = new LinkedHashMap<>();
    static final Map<String, String> session = new LinkedHashMap<>();

    public static void configure(Context context, String websiteId) {
        Crisp.context = context.getApplicationContext();
        Crisp.websiteId = websiteId;
    }

    public static Context getContext() {
        return context;
    }

    public static void onSessionJoined() {
        sessionJoined = true;
    }

    public static void setUserAvatar(String avatar) {
        user.put("Avatar", avatar);
    }

    public static void setUserEmail(String email) {
        user.put("E-mail", email);
    }

    public static void setUserNickname(String nickname) {
        user.put("Nickname", nickname);
    }

    public static void setSessionString(String key, String value) {
        session.put(key, value);
    }
}
