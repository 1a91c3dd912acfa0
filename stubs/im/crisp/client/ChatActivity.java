// Stand-in for the chat SDK's chat screen (im.crisp:crisp-sdk): with no chat server here it shows the website it was
// configured with and the user and session data the app gave it.
package im.crisp.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Chat ").append(Crisp.websiteId);
        for (Map<String, String> data : new Map[]{Crisp.user, Crisp.session}) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
