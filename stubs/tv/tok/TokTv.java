package tv.tok;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Stand-in for the maker's TokTv SDK, which is not available: the activity lifecycle hooks that the
 * app calls, doing nothing.
 */
public class TokTv {

    public static void onCreate(Activity activity, Bundle savedInstanceState) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {}

}
