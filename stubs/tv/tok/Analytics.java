package tv.tok;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the maker's analytics SDK, which is not available: screens and events are logged.
 */
public class Analytics {

    public static void trackScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public static void track(Context context, String... event) {
        Log.i(TAG, "event " + TextUtils.join("/", event));
    }

    private static final String TAG = "Analytics";

}
