/*
 * Robolectric tests of two shared views: a WebImageView loading a PNG that a TestHost serves from
 * its data folder, and a CustomAppBarView's back button and login button.
 */
package tv.tok.fcbarcelonachina.ui.sharedviews;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cat.fcbarcelona.FCBChina.R;
import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.TestHost;
import tv.tok.fcbarcelonachina.ui.activities.LoginActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and its own
     * queue of started intents.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void webImageViewShowsAServedImage() throws Exception {
        TestHost host = new TestHost();
        try {
            // The 7 by 5 size lets the width assert below tell that this very file was decoded.
            ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(host.dataDir, "logo.png"));
            WebImageView image = new WebImageView(activity);
            image.setImageUrl(AppConfig.lightstreamerServerAddress + "/logo.png");
            // The image loads off the main thread, so the test polls until a drawable appears
            // rather than asserting at once.
            TestHost.waitFor(() -> image.getDrawable() != null);
            assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            // A null URL clears the drawable at once, with no wait.
            image.setImageUrl(null);
            assertNull(image.getDrawable());
        } finally {
            host.stop();
        }
    }

    @Test
    public void appBarGoesBackAndOpensTheLogin() {
        CustomAppBarView appBar = new CustomAppBarView(activity, null);
        List<String> heard = new ArrayList<>();
        appBar.setListener(() -> heard.add("back"));
        appBar.setBackVisible(true);
        appBar.findViewById(R.id.app_bar_back).performClick();
        assertEquals(List.of("back"), heard);

        View login = appBar.findViewById(R.id.appbar_login);
        // The login button starts hidden and is shown only after setLoginRequired(true).
        assertEquals(View.GONE, login.getVisibility());
        appBar.setLoginRequired(true);
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

}
