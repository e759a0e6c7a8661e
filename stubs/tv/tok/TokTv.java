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

    public static void a(Activity activity, Bundle savedInstanceState) {}

    public static void a(Activity activity) {}

    public static void b(Activity activity) {}

    public static void c(Activity activity) {}

    public static void a(Activity activity, int requestCode, int resultCode, Intent data) {}

    public static void a(Activity activity, Configuration newConfig) {}

}
