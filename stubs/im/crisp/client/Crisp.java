// Stand-in for the chat SDK's public entry (im.crisp:crisp-sdk): holds the context it is configured with.
package im.crisp.client;

import android.content.Context;

public final class Crisp {
    private static Context context;
    private static boolean sessionJoined;

    public static void configure(Context context, String websiteId) {
        Crisp.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void onSessionJoined() {
        sessionJoined = true;
    }
}
