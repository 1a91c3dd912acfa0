// Stand-in for the chat SDK's dimension helper (im.crisp:crisp-sdk internals).
package im.crisp.client.internal.display;

import android.content.res.Resources;

final class DimensionUtils {
    static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
