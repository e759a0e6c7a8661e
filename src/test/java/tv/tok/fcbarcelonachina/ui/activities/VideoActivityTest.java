/*
 * Checks that VideoActivity closes itself when started with no video_url extra, and otherwise
 * hands that URL to its VideoView.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cat.fcbarcelona.FCBChina.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void finishesWithoutAUrlAndPlaysAGivenOne() {
        // A bare intent with no extras is enough to make the activity finish during setup.
        assertTrue(Robolectric.buildActivity(VideoActivity.class).setup().get().isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("video_url", "http://localhost/v.mp4");
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertFalse(player.isFinishing());
        // The shadow exposes the URI set on the VideoView, confirming the extra is passed through
        // unchanged.
        assertEquals("http://localhost/v.mp4", shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString());
    }

}
