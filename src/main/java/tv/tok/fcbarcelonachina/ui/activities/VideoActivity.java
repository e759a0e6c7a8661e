/*
 * Plays one video from the "video_url" extra in full screen with a MediaController. It finishes at
 * once when the URL is missing, cannot be parsed or cannot be set on the VideoView. Playback
 * follows the lifecycle: it starts with the screen kept on in onResume, pauses in onPause and
 * stops in onStop, each skipped when video is null. The system bars are hidden whenever the window
 * gains focus, and the back button shows only while the bars are visible.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import cat.fcbarcelona.FCBChina.R;

public class VideoActivity extends BaseActivity {

    private View rootView;
    /**
     * Null when setup failed or never ran; the lifecycle methods check it before use.
     */
    private VideoView video;

    public VideoActivity() {
        // Set on the inherited flag in the constructor, before any lifecycle call.
        fullScreen = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoUrl = getIntent().getStringExtra("video_url");
        if (!TextUtils.isEmpty(videoUrl)) {
            Uri videoUri;
            try {
                videoUri = Uri.parse(videoUrl);
            } catch (Exception e) {
                Log.e("RMC.VideoActivity", "error parsing url: " + videoUrl, e);
                finish();
                return;
            }

            setContentView(R.layout.activity_video);

            final View backButton = findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            final View loader = findViewById(R.id.loader);

            final MediaController controller = new MediaController(this);

            this.video = (VideoView)findViewById(R.id.video);
            this.video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The loading view is hidden once the media player has prepared the stream.
                    loader.setVisibility(View.GONE);
                }
            });
            video.setMediaController(controller);
            try {
                video.setVideoURI(videoUri);
            } catch (Throwable t) {
                Log.e("RMC", "unable to set video URL", t);
                Toast.makeText(this, R.string.toast_general_error, Toast.LENGTH_LONG).show();
                // Clearing video makes onResume, onPause and onStop skip it while the activity
                // finishes.
                video = null;
                finish();
                return;
            }

            this.rootView = findViewById(R.id.root);
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The controller is shown on a tap only when it is not already on screen.
                    if (!controller.isShown() && !controller.isShowing()) {
                        controller.show();
                    }
                }
            });
            this.rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // No system UI flags set means the bars are showing; the back button appears
                    // and hides along with them.
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                }
            });

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
            // The back button is pushed below the status bar and the controller is padded above
            // the navigation bar, since the layout flags let content extend under both bars.
            lp.topMargin = getStatusBarHeight();
            backButton.setLayoutParams(lp);

            // The back button starts hidden; the visibility listener reveals it when the system
            // bars return.
            backButton.setVisibility(View.INVISIBLE);
            controller.setPadding(0, 0, 0, getNavigationBarHeight());

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (video != null) {
            // The screen is kept on only while the activity is resumed, matching the pause
            // handling below.
            video.setKeepScreenOn(true);
            video.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video != null) {
            video.pause();
            video.setKeepScreenOn(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (video != null) {
            // stopPlayback stops the media and releases it each time the activity is no longer
            // visible.
            video.stopPlayback();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && rootView != null && video != null) {
            // Hide the system bars for fullscreen playback (sticky immersive mode where available)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                // Before KitKat there is no immersive flag, so the system clears the hide flags on
                // user interaction and they are set again only the next time the window gains
                // focus.
                rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }
}
