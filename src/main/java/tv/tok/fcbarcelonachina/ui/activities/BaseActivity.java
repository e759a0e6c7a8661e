/*
 * Gives the app's activities an optional full-screen window, finishes a repeated launcher start
 * that lands on top of an existing task, and reads the system bar heights.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set before onCreate to show the activity without title and status bar.
     */
    protected boolean fullScreen = false;

    private boolean skip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate, because a window feature
        // request has to come before the activity's content is set up.
        if (fullScreen) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);

        // The launcher started the app again on top of its running task: that task is shown
        // instead.
        Intent intent = getIntent();
        // All four tests must hold. For example, an activity that is the root of its task, or a
        // MAIN intent without the LAUNCHER category, runs normally.
        if (!isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            skip = true;
            finish();
        }
    }

    /**
     * True when onCreate finished this activity, so the subclass skips its own setup.
     */
    protected boolean shouldSkip() {
        return skip;
    }

    protected int getStatusBarHeight() {
        return systemDimension("status_bar_height");
    }

    protected int getNavigationBarHeight() {
        return systemDimension("navigation_bar_height");
    }

    private int systemDimension(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no dimension of that name, and 0 pixels is
        // returned in that case.
        return (id > 0) ? getResources().getDimensionPixelSize(id) : 0;
    }

}
